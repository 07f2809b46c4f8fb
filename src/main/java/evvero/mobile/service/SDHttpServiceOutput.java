package evvero.mobile.service;

import java.util.ArrayList;

/**
 * The records of one service response, in document order.
 */
public class SDHttpServiceOutput<T> {
    public ArrayList<T> childs = new ArrayList<>();

    public ArrayList<T> get_childs() {
        return childs;
    }

    public void set_childs(ArrayList<T> childs) {
        this.childs = childs;
    }
}

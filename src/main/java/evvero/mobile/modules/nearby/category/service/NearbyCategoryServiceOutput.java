package evvero.mobile.modules.nearby.category.service;

import java.util.HashMap;

import evvero.mobile.service.SDDataOutput;

/**
 * One category of the downloaded nearby category list (dataset of cat, cn, ico, t, g, color,
 * subs, editable, nocache). The list is kept as the service's save file; nothing reads the
 * records one by one.
 */
public class NearbyCategoryServiceOutput extends SDDataOutput {
    private static final long serialVersionUID = -6190731263418125417L;

    public static final Creator<NearbyCategoryServiceOutput> CREATOR =
            new Creator<>(NearbyCategoryServiceOutput.class);

    public NearbyCategoryServiceOutput() {
    }

    public NearbyCategoryServiceOutput(HashMap<String, String> hashData) {
        super(hashData);
    }
}

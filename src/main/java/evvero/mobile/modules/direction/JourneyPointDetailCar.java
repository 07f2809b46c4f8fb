package evvero.mobile.modules.direction;

import java.util.HashMap;

/**
 * A driving step. directionEnum is the manoeuvre: straight, turn_left, turn_right, slight_left,
 * slight_right or u_turn.
 */
public class JourneyPointDetailCar extends JourneyPointDetail
{
    public String directionEnum;

    public JourneyPointDetailCar(HashMap<String,String> hashData)
    {
        super(hashData);
    }

    @Override
    public void populateData()
    {
        super.populateData();
        this.directionEnum = this.hashData.get("direction");
        // getDirectionBitmap compares it, so a step without one goes straight on.
        if (this.directionEnum == null)
            this.directionEnum = "straight";
    }
}

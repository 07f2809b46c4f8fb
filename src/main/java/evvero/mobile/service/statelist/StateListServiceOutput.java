package evvero.mobile.service.statelist;

/**
 * One state / region of a country, by its display name.
 */
public class StateListServiceOutput {
    public String stateName;
}

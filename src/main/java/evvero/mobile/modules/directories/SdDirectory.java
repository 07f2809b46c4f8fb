/*
 * Serializable tree node that wraps one BusinessFinderYellowBarServiceOutput entry and holds child
 * nodes, which DirectoryProvider fills.
 */
package evvero.mobile.modules.directories;

import java.io.Serializable;
import java.util.ArrayList;

import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;

public class SdDirectory implements Serializable
{
    public BusinessFinderYellowBarServiceOutput data;

    public ArrayList<SdDirectory> childs = new ArrayList<SdDirectory>();

    public SdDirectory(BusinessFinderYellowBarServiceOutput data)
    {
        this.data = data;
    }

    /**
     * Falls back to an empty string when no entry was wrapped.
     */
    public String getTitle()
    {
        if (this.data != null)
        {
            return this.data.name;
        }

        return "";
    }
}

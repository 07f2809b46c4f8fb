/*
 * Tab cell whose id and label come from a business directory output's id and name, and which keeps
 * the whole output; a null output throws on construction.
 */
package evvero.mobile.modules.search;

import evvero.mobile.modules.businessfinder.service.BusinessFinderYellowBarServiceOutput;

public class SearchHistoryTabItemCellDirectory extends SearchHistoryTabItemCell
{
    public BusinessFinderYellowBarServiceOutput output;

    public SearchHistoryTabItemCellDirectory(Callback callback, BusinessFinderYellowBarServiceOutput output)
    {
        super(callback, output.id, output.name);
        this.output = output;
    }
}

/*
 * Binds favorites into the shared location-business cell. The base adapter fills the holder first,
 * and the title is then replaced with the favorite's venue.
 */
package evvero.mobile.modules.favorite;

import android.content.Context;

import evvero.mobile.modules.core.LocationBusinessCellViewHolder;
import evvero.mobile.modules.core.adapter.LocationBusinessTipsPremiumAdapter;
import evvero.mobile.modules.favorite.service.FavoriteListServiceOutput;

public class FavoriteAdapter extends LocationBusinessTipsPremiumAdapter<FavoriteListServiceOutput>
{
    public FavoriteAdapter(Context context)
    {
        super(context);
    }

    @Override
    public void plottingData(LocationBusinessCellViewHolder holder, FavoriteListServiceOutput data, int position)
    {
        super.plottingData(holder, data, position);

        holder.titleLabel.setText(data.venue);
    }
}

package com.lorbevik.client.ui.aroundme.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.lorbevik.client.data.model.CardDetails;

/**
 * Class used to register the cluster items to the map.
 */

public class PoiClusterItem implements ClusterItem {

    /**
     * The same CardDetails instance is shared, so setPosition changes its coordinates for every
     * holder of it.
     */
    private final CardDetails poi;

    /**
     * Initialize a new {@link PoiClusterItem} object.
     *
     * @param poi The point of interest to display on the map.
     */
    public PoiClusterItem(CardDetails poi) {
        this.poi = poi;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public LatLng getPosition() {
        // A new LatLng is built on each call from the current poi coordinates.
        return new LatLng(poi.lat, poi.lng);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getTitle() {
        // Markers get no title or snippet.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getSnippet() {
        return null;
    }

    /**
     * Get the internal point of interest saved on this object.
     *
     * @return the saved point of interest.
     */
    public CardDetails getPoi() {
        return poi;
    }

    /**
     * Method to be called in order to update the position of this item.
     *
     * @param position The new position.
     */
    public void setPosition(LatLng position) {
        poi.lat = position.latitude;
        poi.lng = position.longitude;
    }
}

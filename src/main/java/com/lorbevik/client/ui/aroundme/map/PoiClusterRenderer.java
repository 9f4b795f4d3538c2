package com.lorbevik.client.ui.aroundme.map;

import android.app.Activity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.lorbevik.client.R;

/**
 * Class used to render the points of interest on the map with a custom pin.
 */

public class PoiClusterRenderer extends DefaultClusterRenderer<PoiClusterItem> {

    /**
     * Initialize a new {@link PoiClusterRenderer} object.
     *
     * @param activity       The current running activity.
     * @param map            The google maps instance.
     * @param clusterManager The marker cluster manager.
     */
    public PoiClusterRenderer(Activity activity, GoogleMap map, ClusterManager<PoiClusterItem> clusterManager) {
        super(activity, map, clusterManager);
        new IconGenerator(activity);
    }

    @Override
    protected void onBeforeClusterItemRendered(PoiClusterItem item, MarkerOptions markerOptions) {
        // Every single item uses the same pin drawable.
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.pin_map));
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<PoiClusterItem> cluster, MarkerOptions markerOptions) {
        // Keeps the default cluster icon. It is not reached while shouldRenderAsCluster returns
        // false.
        super.onBeforeClusterRendered(cluster, markerOptions);
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Always show the items as single markers
        return false;
    }
}

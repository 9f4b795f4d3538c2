/*
 * Serializable bundle of a touch's geometry and stamp data; the views fill only points,
 * distancePointsOrigin and distancePointPoint.
 */
package com.midara.stamplib;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class StampResult implements Serializable {

  public List<Double> distancePointPoint;
  public List<Double> distancePointsOrigin;
  public List<List<Float>> points;
  public List<List<Float>> pointsTraslated;
  public StampLibStamp stamp;
  public Date created;
  public boolean secure;
  public String receipt;

}

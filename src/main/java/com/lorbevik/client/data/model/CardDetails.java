/*
 * Plain record of one card's details; unlike Card it is not Serializable, and points is a
 * primitive int.
 */
package com.lorbevik.client.data.model;

public class CardDetails {
    public Long id;
    public String image;
    public String title;
    public String color;
    public String address;
    public String telephone;
    public double lat;
    public double lng;
    public int points;
    public String description;
}

/*
 * Pairs a geofire id with a long timestamp, both set by the constructor.
 */
package com.parse.gochat.models;

public class GeofireTimestamps {

    public String geofireId;
    public long timestamp;

    public GeofireTimestamps(String geofireId, long timestamp) {
        this.geofireId = geofireId;
        this.timestamp = timestamp;
    }

}

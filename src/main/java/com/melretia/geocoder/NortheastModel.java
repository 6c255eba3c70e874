package com.melretia.geocoder;

/**
 * Gson binding for a lat/lng point of a geocoding result; nothing reads it.
 */
public class NortheastModel {
}

package app.network;

public enum TransportType {
    CELLULAR,
    WIFI
}

/*
 * Identifies a client by version, vendor, name and url, and can be carried in a Parcel or through
 * Java serialization. Its string form, "version.vendor.name:host", is built lazily and cached, and
 * compareTo orders keys by that string. The two transient caches are never written out, so a
 * restored key rebuilds them on first use.
 */
package com.obrito.plugin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Locale;

public final class ClientKey implements Comparable<ClientKey>, Serializable, Parcelable {

    /**
     * Filled on the first resolveClient call and then reused; later calls return whatever the weak
     * reference still holds, which can be null once the client has been collected.
     */
    public transient WeakReference<ShopperSdk> cachedClient = null;
    public transient String cachedString = null;

    public final int version;
    public final String vendor;
    public final String name;
    public final String url;

    public ClientKey(int version, String vendor, String name, String url) {
        this.version = version;
        this.vendor = vendor;
        this.name = name;
        this.url = url;
    }

    public int getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    /**
     * Synchronized so that concurrent first calls look up only one instance.
     */
    public synchronized ShopperSdk resolveClient() {
        if (cachedClient == null) {
            ShopperSdk sdk = ShopperSdk.getInstance(this);
            cachedClient = new WeakReference<>(sdk);
            return sdk;
        }
        return cachedClient.get();
    }

    @Override
    public String toString() {
        // Computed once because the fields are final. For example, version 3, vendor "ven", name
        // "app" and a url with host "h" give "3.ven.app:h".
        if (cachedString == null) {
            String host = parseHost(url);
            cachedString = String.format(Locale.US, "%d.%s.%s:%s", version, vendor, name, host);
        }
        return cachedString;
    }

    /**
     * Any exception from parsing yields the empty host. Uri.getHost returns null for a URI without
     * a host, which then appears as "null" in toString.
     */
    public final String parseHost(String unparsed) {
        String host = "";
        try {
            host = Uri.parse(unparsed).getHost();
        } catch (Exception e) {
            // leave the host empty
        }

        return host;
    }

    @Override
    public int compareTo(ClientKey other) {
        return toString().compareTo(other.toString());
    }

    /*
     * Parcelable
     */

    public static final Creator<ClientKey> CREATOR = new Creator<ClientKey>() {
        @Override
        public ClientKey createFromParcel(Parcel parcel) {
            return new ClientKey(parcel);
        }

        @Override
        public ClientKey[] newArray(int size) {
            return new ClientKey[size];
        }
    };

    /**
     * Must read the fields in exactly the order writeToParcel writes them.
     */
    public ClientKey(Parcel parcel) {
        version = parcel.readInt();
        vendor = parcel.readString();
        name = parcel.readString();
        url = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(version);
        parcel.writeString(vendor);
        parcel.writeString(name);
        parcel.writeString(url);
    }
}

package message;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obrito.plugin.JsonUtils;
import com.obrito.plugin.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

import model.MessageModel;

/**
 * A push message that can be built from a local model, a Parcel or JSON, and passed between
 * components as a Parcelable.
 */
public final class PushMessage implements Serializable, Parcelable {
    /**
     * Marks that no content-available value was given.
     */
    public final static int NO_AVAILABILITY = Integer.MIN_VALUE;
    public final String contentBody;
    public final String contentKey;
    public final int contentAvailable;
    public final String messageId;
    public final String text;
    public final String title;
    public final String type;
    public final String contentId;
    public final String mediaUrl;
    public final int clientType;
    /**
     * Transient, so it is skipped by Java serialization; each constructor creates it again.
     */
    public final transient SimpleDateFormat dateFormat;
    public final String state;
    public final String stateVersion;
    public final String cacheUntil;
    public final String deepLink;

    /**
     * Local message: text and title fall back through Logger.tagOrDefault with "Message" and "Title", the other
     * strings are empty, and contentId is "0".
     */
    public PushMessage(MessageModel.MessageData data, long time) {
        this.dateFormat = JsonUtils.createDateFormat();
        this.text = Logger.tagOrDefault(data.text, "Message");
        this.title = Logger.tagOrDefault(data.title, "Title");
        this.cacheUntil = "";
        this.contentBody = "";
        this.contentKey = "";
        this.mediaUrl = "";
        this.type = "";
        this.stateVersion = "";
        this.state = "";
        this.messageId = "";
        this.contentId = "0";
        this.clientType = 0;
        this.contentAvailable = NO_AVAILABILITY;
        // The deep link is built from text, title and time; Uri.encode escapes the whole formatted
        // string so it stays one opaque part after the scheme.
        this.deepLink = "gpspn://" + Uri.encode(String.format(Locale.US, "msg%s.title%s.time%d", this.text, this.title, Long.valueOf(time)));
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing either order alone
     * corrupts every field that follows.
     */
    public PushMessage(Parcel parcel) {
        this.dateFormat = JsonUtils.createDateFormat();
        this.text = parcel.readString();
        this.messageId = parcel.readString();
        this.contentId = parcel.readString();
        this.state = parcel.readString();
        this.stateVersion = parcel.readString();
        this.title = parcel.readString();
        this.type = parcel.readString();
        this.contentKey = parcel.readString();
        this.contentBody = parcel.readString();
        this.cacheUntil = parcel.readString();
        this.mediaUrl = parcel.readString();
        this.clientType = parcel.readInt();
        this.contentAvailable = parcel.readInt();
        this.deepLink = parcel.readString();
    }

    public PushMessage(JsonObject json, String message) {
        this.dateFormat = JsonUtils.createDateFormat();
        String unescaped;
        if (json == null) {
            throw new IllegalArgumentException("JsonObject src can not be null");
        } else {
            // Turns literal backslash-n sequences into real newlines; a null or empty message is
            // kept unchanged.
            if (!TextUtils.isEmpty(message)) {
                unescaped = message.replace("\\n", "\n");
            } else {
                unescaped = message;
            }

            this.text = unescaped;
            this.messageId = JsonUtils.getStringOrEmpty(json, "id");
            this.contentId = JsonUtils.getStringOrEmpty(json, "ctid");
            this.state = JsonUtils.getStringOrEmpty(json, "st");
            this.stateVersion = JsonUtils.getStringOrEmpty(json, "sv");
            this.title = JsonUtils.getStringOrEmpty(json, "title");
            this.type = JsonUtils.getStringOrEmpty(json, "type");
            this.clientType = JsonUtils.getIntegerOrZero(json, "clienttype_id");
            this.mediaUrl = JsonUtils.getStringOrEmpty(json, "media-url");
            this.contentKey = JsonUtils.getStringOrEmpty(json, "content-key");
            this.contentBody = JsonUtils.getStringOrEmpty(json, "content-body");
            this.cacheUntil = JsonUtils.getStringOrEmpty(json, "cache_until");
            // A missing content-available key leaves NO_AVAILABILITY.
            this.contentAvailable = JsonUtils.getInteger(json, "content-available", NO_AVAILABILITY);
            // Uses the raw message rather than the unescaped text, so the link keeps the
            // backslash-n sequences.
            this.deepLink = "gpspn://" + Uri.encode(String.format(Locale.US, "msg%s.id%s.ctid%s.st%s.sv%s", message, this.messageId, this.contentId, this.state, this.stateVersion));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must stay in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.text);
        parcel.writeString(this.messageId);
        parcel.writeString(this.contentId);
        parcel.writeString(this.state);
        parcel.writeString(this.stateVersion);
        parcel.writeString(this.title);
        parcel.writeString(this.type);
        parcel.writeString(this.contentKey);
        parcel.writeString(this.contentBody);
        parcel.writeString(this.cacheUntil);
        parcel.writeString(this.mediaUrl);
        parcel.writeInt(this.clientType);
        parcel.writeInt(this.contentAvailable);
        parcel.writeString(this.deepLink);
    }

    public static final Parcelable.Creator<PushMessage> CREATOR = new Parcelable.Creator<PushMessage>() {
        @Override
        public PushMessage createFromParcel(Parcel parcel) {
            return new PushMessage(parcel);
        }

        @Override
        public PushMessage[] newArray(int size) {
            return new PushMessage[size];
        }
    };
}

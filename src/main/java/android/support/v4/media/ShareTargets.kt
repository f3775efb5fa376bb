/*
 * Gathers static helpers that turn share-service names into 1-based codes and back, and build the
 * matching share handler for a name. createTarget runs a name through parseShareTarget, then picks
 * a handler class from the code's position and passes it the React context. Other helpers parse
 * fixed sets of names into small codes the same way, throwing on null or unknown input. The rest
 * append to or join strings, build an animator, and send a request through an SDK session.
 */
package android.support.v4.media

import android.animation.ObjectAnimator
import android.util.Property
import android.widget.ImageView
import com.facebook.react.bridge.ReactApplicationContext
import com.obrito.plugin.SypiSdk
import java.util.Arrays
import java.util.ServiceConfigurationError
import kotlin.jvm.internal.Intrinsics
import parse.ParsedTarget
import providers.AsciiEncodation
import services.JsonPayloadBase
import share.EmailTwitterShare
import share.FacebookStoriesWhatsAppShare
import share.FacebookWhatsAppBusinessShare
import share.GenericShare
import share.GooglePlusShare
import share.InstagramShare
import share.InstagramStoriesShare
import share.LinkedinShare
import share.MessengerShare
import share.PagesManagerViberShare
import share.PinterestShare
import share.ShareTarget
import share.SmsShare
import share.SnapchatShare
import share.TelegramShare
import util.IntArrays

object ShareTargets {

    @JvmStatic
    fun allShareIndices(): IntArray {
        // 18 equals the number of names parseShareTarget accepts.
        return IntArrays.values(18)
    }

    @JvmStatic
    fun parseTarget(s: String?): ParsedTarget {
        return ParsedTarget(s).normalize()
    }

    @JvmStatic
    fun parseShareTarget(target: String?): Int {

        // Null fails at once with a message. Matching is exact and case-sensitive, so "Facebook"
        // falls to the else branch, whose exception message ends with the rejected name. Codes run
        // from 1 to 18 with no gaps.
        return when (target ?: throw NullPointerException("Name is null")) {

            "facebook" -> 1
            "facebookstories" -> 2
            "generic" -> 3
            "pagesmanager" -> 4
            "twitter" -> 5
            "whatsapp" -> 6
            "whatsappbusiness" -> 7
            "instagram" -> 8
            "instagramstories" -> 9
            "googleplus" -> 10
            "email" -> 11
            "pinterest" -> 12
            "messenger" -> 13
            "snapchat" -> 14
            "sms" -> 15
            "linkedin" -> 16
            "telegram" -> 17
            "viber" -> 18
            else -> throw IllegalArgumentException("No enum constant cl.json.RNShareImpl.SHARES.".plus(target))
        }
    }

    @JvmStatic
    fun toShareIndex(i: Int): Int {
        // Only 1 to 4 are accepted, and values swap within pairs: 1 stays 1, 2 gives 0, 3 stays 3,
        // 4 gives 2. Anything else throws.
        return when (i) {
            1 -> 1
            2 -> 0
            3 -> 3
            4 -> 2
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun loadProviders(): Iterator<JsonPayloadBase> {
        // Any failure while building the one-element provider list is rethrown as
        // ServiceConfigurationError, keeping the message and the original cause.
        return try {
            Arrays.asList(*arrayOf<JsonPayloadBase>(AsciiEncodation())).iterator()
        } catch (error: Throwable) {
            throw ServiceConfigurationError(error.message, error)
        }
    }

    @JvmStatic
    fun parseErrorCorrection(name: String?): Int {

        // Accepts exactly L, M, Q and H, mapped to 1 to 4 in that order, so lowercase input
        // throws.
        return when (name ?: throw NullPointerException("Name is null")) {
            "L" -> 1
            "M" -> 2
            "Q" -> 3
            "H" -> 4
            else -> throw IllegalArgumentException("No enum constant com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.".plus(name))
        }
    }

    @JvmStatic
    fun getTargetName(i: Int): String {
        // Reverses parseShareTarget for 1 to 18, so getTargetName(parseShareTarget("sms")) gives
        // "sms". Codes outside that range throw.
        return when (i) {
            1 -> "facebook"
            2 -> "facebookstories"
            3 -> "generic"
            4 -> "pagesmanager"
            5 -> "twitter"
            6 -> "whatsapp"
            7 -> "whatsappbusiness"
            8 -> "instagram"
            9 -> "instagramstories"
            10 -> "googleplus"
            11 -> "email"
            12 -> "pinterest"
            13 -> "messenger"
            14 -> "snapchat"
            15 -> "sms"
            16 -> "linkedin"
            17 -> "telegram"
            18 -> "viber"
            else -> throw NullPointerException()
        }
    }

    @JvmStatic
    fun putNewList(map: MutableMap<Any?, Any?>, key: Any?): ArrayList<Any?> {
        // Any value already stored under key is replaced. The caller fills the returned list,
        // which is the same instance the map now holds.
        val list = ArrayList<Any?>()
        map.put(key, list)
        return list
    }

    @JvmStatic
    fun parseFontVariant(name: String?): Int {

        // Only "normal" (1) and "none" (2) are accepted, and any other name throws.
        return when (name ?: throw NullPointerException("Name is null")) {
            "normal" -> 1
            "none" -> 2
            else -> throw IllegalArgumentException("No enum constant com.horcrux.svg.TextProperties.FontVariantLigatures.".plus(name))
        }
    }

    /**
     * Null and unknown names throw inside parseShareTarget before the switch runs, so null is
     * returned only when the position falls outside 0 to 17.
     */
    @JvmStatic
    fun createTarget(context: ReactApplicationContext, target: String?): ShareTarget? {

        // The switch runs on the zero-based position of the parsed share name
        return when (IntArrays.ordinal(parseShareTarget(target))) {
            // Several classes serve two names and take an int flag to tell them apart.
            // EmailTwitterShare gets 1 in branch 4 and 0 in branch 10.
            // FacebookWhatsAppBusinessShare, FacebookStoriesWhatsAppShare and
            // PagesManagerViberShare pair up the same way.
            0 -> FacebookWhatsAppBusinessShare(context, 0)
            1 -> FacebookStoriesWhatsAppShare(context, 0)
            2 -> GenericShare(context)
            3 -> PagesManagerViberShare(context, 0)
            4 -> EmailTwitterShare(context, 1)
            5 -> FacebookStoriesWhatsAppShare(context, 1)
            6 -> FacebookWhatsAppBusinessShare(context, 1)
            7 -> InstagramShare(context)
            8 -> InstagramStoriesShare(context)
            9 -> GooglePlusShare(context)
            10 -> EmailTwitterShare(context, 0)
            11 -> PinterestShare(context)
            12 -> MessengerShare(context)
            13 -> SnapchatShare(context)
            14 -> SmsShare(context)
            15 -> LinkedinShare(context)
            16 -> TelegramShare(context)
            17 -> PagesManagerViberShare(context, 1)
            else -> null
        }
    }

    @JvmStatic
    fun createAnimator(view: ImageView, property: Property<ImageView, Float>, values: FloatArray, duration: Long, message: String): ObjectAnimator {
        val animator = ObjectAnimator.ofFloat(view, property, *values).setDuration(duration)
        // If the animator expression is null, this check throws and uses message as its text.
        Intrinsics.checkNotNullExpressionValue(animator, message)
        return animator
    }

    @JvmStatic
    fun appendClassName(clazz: Class<out Any?>, stringBuilder: StringBuilder): String {
        // Changes the caller's builder in place and returns its whole content, not just the class
        // name.
        stringBuilder.append(clazz.name)
        return stringBuilder.toString()
    }

    @JvmStatic
    fun appendErrorMessage(error: Exception, stringBuilder: StringBuilder): String {
        // A null message is appended as the text "null".
        stringBuilder.append(error.message)
        return stringBuilder.toString()
    }

    @JvmStatic
    fun joinParts(firstPart: String?, secondPart: ParsedTarget?, thirdPart: String?): String {
        // A null string joins as "null" and secondPart contributes its toString(), so
        // joinParts(null, t, "x") starts with "null".
        return firstPart.plus(secondPart).plus(thirdPart)
    }

    @JvmStatic
    fun dispatchShare(sdk: SypiSdk, url: String?) {
        // Takes the session helper, builds the request and submits it in one chain, and returns
        // nothing to the caller.
        sdk.sessionHelper().request(url).submit()
    }

    @JvmStatic
    fun startBuilder(rawUrl: String?): StringBuilder {
        // A null rawUrl leaves the builder holding "null".
        return StringBuilder().append(rawUrl)
    }
}

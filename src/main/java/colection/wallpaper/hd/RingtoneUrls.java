/*
 * Holds process-wide mutable state as public static fields: playback and screen flags, the current
 * category and audio path, and a set of remote addresses built from baseUrl. Any class can read or
 * change them. Strings with no initializer start as null and flags start as false until some code
 * assigns them.
 */
package colection.wallpaper.hd;

public class RingtoneUrls {
    /**
     * fallbackUrl and activeUrl have no initial value, and nothing here derives them from baseUrl.
     */
    public static String fallbackUrl;
    public static String activeUrl;
    public static boolean loaded;
    public static boolean enabled;
    public static boolean visible;
    public static boolean contactSet;
    public static boolean activityDestroyed;
    public static boolean settingsRequested;
    public static String currentCategory;
    public static String currentAudioPath;
    /**
     * Changing baseUrl at run time does not update the URLs below, since they are built only once.
     * The system property rightone.baseUrl, when given, points the app at another media host.
     */
    public static String baseUrl = System.getProperty("rightone.baseUrl", "http://media-host.example/rightone/");
    /**
     * Static fields are initialized in declaration order, so baseUrl is already set here. No
     * separator is added, so baseUrl must end with a slash. Each category address is baseUrl plus
     * name/xml/name.xml, for example baseUrl followed by animal/xml/animal.xml.
     */
    public static String thumbnailBaseUrl = baseUrl + "thumbnail/";
    public static String alarmsUrl = baseUrl + "alarms/xml/alarms.xml";
    public static String animalUrl = baseUrl + "animal/xml/animal.xml";
    public static String bollywoodUrl = baseUrl + "bollywood/xml/bollywood.xml";
    public static String childrenUrl = baseUrl + "children/xml/children.xml";
    public static String classicalUrl = baseUrl + "classical/xml/classical.xml";
    public static String devotionalTonesUrl = baseUrl + "devotional_tones/xml/devotional_tones.xml";
    public static String funnyUrl = baseUrl + "funny/xml/funny.xml";
    public static String indianMusicUrl = baseUrl + "indian_music/xml/indian_music.xml";
    public static String iphoneUrl = baseUrl + "iphone/xml/iphone.xml";
    public static String malayalamUrl = baseUrl + "malayalam/xml/malayalam.xml";
    public static String messageTonesUrl = baseUrl + "message_tones/xml/message_tones.xml";
    public static String smsUrl = baseUrl + "sms/xml/sms.xml";
    public static String soundEffectsUrl = baseUrl + "sound_effects/xml/sound_effects.xml";
    public static String tamilUrl = baseUrl + "tamil/xml/tamil.xml";
    public static String trendsUrl = baseUrl + "trends/xml/trends.xml";
    public static String worldMusicUrl = baseUrl + "world_music/xml/world_music.xml";
    public static String tiktokUrl = baseUrl + "tiktok/xml/tiktok.xml";
    public static String loveUrl = baseUrl + "love/xml/love.xml";

    public static String samsungUrl = baseUrl + "samsung/xml/samsung.xml";
}

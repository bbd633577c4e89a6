package androidx.collection;

/**
 * Stand-in for AndroidX's ArrayMap (androidx.collection, served only from Google's own repository), which the served
 * firebase-messaging's RemoteMessage.getData() fills: the support library's ArrayMap, which AndroidX renamed.
 */
public class ArrayMap<K, V> extends android.support.v4.util.ArrayMap<K, V> {
}

/*
 * Stand-in for the native game's side of Netsfs, as a Robolectric shadow: the CCDictionary and
 * CCArray handles stand for a Java map or list, which the nativeAdd calls fill.
 */
package nativegame;

import com.lanrizo.chat.Netsfs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(Netsfs.class)
public class ShadowNetsfs {
    private static final List<Object> objects = new ArrayList<>();

    private static synchronized long handle(Object object) {
        objects.add(object);
        return objects.size() - 1;
    }

    private static synchronized Object object(long handle) {
        return objects.get((int) handle);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> array(long handle) {
        return (List<Object>) object(handle);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> dictionary(long handle) {
        return (Map<String, Object>) object(handle);
    }

    @Implementation
    protected static void nativeConnectMode(String msg) {
        NativeGame.reach("nativeConnectMode " + msg);
    }

    @Implementation
    protected static void nativeOnResponse(long responseForC) {
        NativeGame.reach(object(responseForC));
    }

    @Implementation
    protected static void joinRoomSuccess() {
        NativeGame.reach("joinRoomSuccess on " + Thread.currentThread().getName());
    }

    @Implementation
    protected static long nativeCCArray() {
        return handle(new ArrayList<>());
    }

    @Implementation
    protected static void nativeAddStringToCCArray(long array, String str) {
        array(array).add(str);
    }

    @Implementation
    protected static void nativeAddCCObjectToCCArray(long array, long ccObject) {
        array(array).add(object(ccObject));
    }

    @Implementation
    protected static long nativeCCDictionary() {
        return handle(new LinkedHashMap<>());
    }

    @Implementation
    protected static void nativeAddStringToCCDictionary(long dic, String key, String str) {
        dictionary(dic).put(key, str);
    }

    @Implementation
    protected static void nativeAddCCObjectToCCDictionary(long dic, String key, long ccObject) {
        dictionary(dic).put(key, object(ccObject));
    }
}

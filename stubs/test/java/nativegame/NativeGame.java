/*
 * Stand-in for the native game (its C++ side is not rebuilt here): every call that reaches it is
 * kept in order, a response as its map, and printed as one line that begins "native:".
 */
package nativegame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeGame {
    public static final List<Object> calls = new CopyOnWriteArrayList<>();

    static synchronized void reach(Object call) {
        calls.add(call);
        System.out.println("native: " + call);
    }
}

/*
 * Serves the sound API a single silent device, found through the service registry, whose mixer and
 * clip are both dynamic proxies backed by this one handler. Calls are answered by method name: the
 * clip's start bumps the static started counter that SoundTest reads, line queries report that
 * clips are supported, and other methods return false, zero or null.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

// A silent sound device for the tests, found by javax.sound through META-INF/services. Its clips
// play nothing and count how often they are started.
public final class SilentMixer extends MixerProvider implements InvocationHandler {

    static int started;

    private static final Mixer.Info INFO = new Mixer.Info("silent", "tests", "a silent device", "1") {
    };

    /**
     * One handler serves both proxies, so invoke can tell them apart only by method name and
     * arguments.
     */
    private final Object mixer = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Mixer.class}, this);
    private final Object clip = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Clip.class}, this);

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) mixer;
    }

    public Object invoke(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
        case "getMixerInfo":
            return INFO;
        case "isLineSupported":
            // Only requests for a Clip, or a supertype of it, are supported.
            return ((Line.Info) args[0]).getLineClass().isAssignableFrom(Clip.class);
        case "getLine":
            return clip;
        case "getSourceLineInfo":
        case "getTargetLineInfo":
            // Null args means the no-argument form, which lists one Clip line; the form that takes
            // a Line.Info gets an empty array.
            return args == null ? new Line.Info[] {new Line.Info(Clip.class)} : new Line.Info[0];
        case "getMaxLines":
            return -1;
        case "start":
            started++;
            return null;
        case "hashCode":
            return System.identityHashCode(proxy);
        case "equals":
            return proxy == args[0];
        default:
            // Returning null for a primitive return type would throw a NullPointerException in the
            // proxy, so primitives get false or a zero of the matching type.
            Class type = method.getReturnType();
            if (type == boolean.class) {
                return Boolean.FALSE;
            }
            if (type == int.class || type == long.class || type == float.class) {
                return type == int.class ? (Object) 0 : type == long.class ? (Object) 0L : (Object) 0f;
            }
            return null;
        }
    }
}

// Stand-in for gdx-controllers' Android backend (com.badlogicgames.gdx:gdx-controllers-android 1.9.13,
// not served), which Controllers loads by this name on Android. It does the backend's plain work:
// key and motion events that libGDX's input receives from a gamepad or joystick (by their source)
// become Controller events for the listeners, on the render thread: buttons (key code), the two
// stick axes (0 = x, 1 = y) and the hat (pov 0). A controller appears when its device first sends.
package com.badlogic.gdx.controllers.android;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.controllers.Controller;
import com.badlogic.gdx.controllers.ControllerListener;
import com.badlogic.gdx.controllers.ControllerManager;
import com.badlogic.gdx.controllers.PovDirection;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;

public class AndroidControllers implements ControllerManager, View.OnKeyListener, View.OnGenericMotionListener {
    private final Array<Controller> controllers = new Array<>();
    private final Array<ControllerListener> listeners = new Array<>();
    private final IntMap<Pad> pads = new IntMap<>();

    public AndroidControllers() {
        if (Gdx.input instanceof AndroidInput) {
            ((AndroidInput) Gdx.input).addKeyListener(this);
            ((AndroidInput) Gdx.input).addGenericMotionListener(this);
        }
    }

    static boolean isGamepad(int source) {
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }

    private Pad pad(int deviceId) {
        Pad p = pads.get(deviceId);
        if (p == null) {
            InputDevice device = InputDevice.getDevice(deviceId);
            p = new Pad(device != null ? device.getName() : "Gamepad " + deviceId);
            pads.put(deviceId, p);
            controllers.add(p);
            final Pad added = p;
            post(() -> {
                for (ControllerListener l : listeners) l.connected(added);
            });
        }
        return p;
    }

    private void post(Runnable r) {
        if (Gdx.app != null) Gdx.app.postRunnable(r);
        else r.run();
    }

    @Override
    public boolean onKey(View view, final int keyCode, KeyEvent event) {
        if (!isGamepad(event.getSource()) || event.getRepeatCount() > 0) return false;
        final Pad p = pad(event.getDeviceId());
        final boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        p.buttons.put(keyCode, down);
        post(() -> {
            for (ControllerListener l : p.all(listeners)) {
                if (down ? l.buttonDown(p, keyCode) : l.buttonUp(p, keyCode)) break;
            }
        });
        return true;
    }

    @Override
    public boolean onGenericMotion(View view, MotionEvent event) {
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK) return false;
        final Pad p = pad(event.getDeviceId());
        final float x = event.getAxisValue(MotionEvent.AXIS_X), y = event.getAxisValue(MotionEvent.AXIS_Y);
        final PovDirection pov = pov(event.getAxisValue(MotionEvent.AXIS_HAT_X), event.getAxisValue(MotionEvent.AXIS_HAT_Y));
        post(() -> {
            if (x != p.axes[0]) {
                p.axes[0] = x;
                for (ControllerListener l : p.all(listeners)) if (l.axisMoved(p, 0, x)) break;
            }
            if (y != p.axes[1]) {
                p.axes[1] = y;
                for (ControllerListener l : p.all(listeners)) if (l.axisMoved(p, 1, y)) break;
            }
            if (pov != p.pov) {
                p.pov = pov;
                for (ControllerListener l : p.all(listeners)) if (l.povMoved(p, 0, pov)) break;
            }
        });
        return true;
    }

    static PovDirection pov(float hx, float hy) {
        int x = hx < -0.5f ? -1 : hx > 0.5f ? 1 : 0;
        int y = hy < -0.5f ? -1 : hy > 0.5f ? 1 : 0;
        if (x == 0 && y == 0) return PovDirection.center;
        if (x == 0) return y < 0 ? PovDirection.north : PovDirection.south;
        if (y == 0) return x < 0 ? PovDirection.west : PovDirection.east;
        if (y < 0) return x < 0 ? PovDirection.northWest : PovDirection.northEast;
        return x < 0 ? PovDirection.southWest : PovDirection.southEast;
    }

    @Override
    public Array<Controller> getControllers() {
        return controllers;
    }

    @Override
    public void addListener(ControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ControllerListener listener) {
        listeners.removeValue(listener, true);
    }

    @Override
    public Array<ControllerListener> getListeners() {
        return listeners;
    }

    @Override
    public void clearListeners() {
        listeners.clear();
    }

    static final class Pad implements Controller {
        final String name;
        final IntMap<Boolean> buttons = new IntMap<>();
        final float[] axes = new float[2];
        PovDirection pov = PovDirection.center;
        final Array<ControllerListener> own = new Array<>();

        Pad(String name) {
            this.name = name;
        }

        Array<ControllerListener> all(Array<ControllerListener> managers) {
            Array<ControllerListener> a = new Array<>(own);
            a.addAll(managers);
            return a;
        }

        @Override public boolean getButton(int code) { Boolean b = buttons.get(code); return b != null && b; }
        @Override public float getAxis(int index) { return index >= 0 && index < axes.length ? axes[index] : 0f; }
        @Override public PovDirection getPov(int index) { return index == 0 ? pov : PovDirection.center; }
        @Override public boolean getSliderX(int index) { return false; }
        @Override public boolean getSliderY(int index) { return false; }
        @Override public Vector3 getAccelerometer(int index) { return Vector3.Zero; }
        @Override public void setAccelerometerSensitivity(float sensitivity) { }
        @Override public String getName() { return name; }
        @Override public void addListener(ControllerListener listener) { own.add(listener); }
        @Override public void removeListener(ControllerListener listener) { own.removeValue(listener, true); }
    }
}

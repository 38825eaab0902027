/*
 * Part of the host stand-in: the maps module that a phone's Google Play services package provides
 * (play-services-maps loads this class by name through Play services' remote context, which
 * ShadowGooglePlayServicesUtilLight answers with the app's own context here). Nothing is drawn, but
 * the maps client library works as on a phone: map fragments and views make a blank view and
 * answer getMapAsync on the main thread, and the map keeps its markers, camera and settings, so
 * everything the app computes for a map runs.
 */
package com.google.android.gms.maps.internal;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IInterface;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class CreatorImpl extends Binder {

	private static int markers;

	private final IInterface creator = delegate(zze.class, new HashMap<>(), null);

	@Override
	public IInterface queryLocalInterface(String descriptor) {
		return creator;
	}

	/**
	 * A delegate of the given interface. Setters keep their value and getters give it back;
	 * the calls that make or answer other delegates are handled by name.
	 */
	private static <T> T delegate(Class<T> type, Map<String, Object> state, Context context) {
		InvocationHandler handler = (proxy, method, args) -> answer(proxy, type, state, context, method, args == null ? new Object[0] : args);
		return type.cast(Proxy.newProxyInstance(CreatorImpl.class.getClassLoader(), new Class<?>[] {type}, handler));
	}

	private static Object answer(Object self, Class<?> type, Map<String, Object> state, Context context, Method method, Object[] args) {
		String name = method.getName();
		Class<?> returns = method.getReturnType();
		switch (name) {
			case "equals":
				return args.length == 1 && self == args[0];
			case "hashCode":
				return System.identityHashCode(self);
			case "toString":
				return type.getSimpleName() + state;
			case "asBinder":
				return null;
			default:
				break;
		}
		if (type == zze.class) {
			// the module itself: fragments, views, and the camera and icon factories
			if (returns == IMapFragmentDelegate.class || returns == IMapViewDelegate.class) {
				Context owner = args.length > 0 && args[0] instanceof IObjectWrapper ? (Context) ObjectWrapper.unwrap((IObjectWrapper) args[0]) : context;
				return delegate(returns, new HashMap<>(), owner);
			}
			if (returns == IObjectWrapper.class) {
				return ObjectWrapper.wrap(null);
			}
			return returns == void.class ? null : delegate(returns, new HashMap<>(), context);
		}
		if (type == IMapFragmentDelegate.class || type == IMapViewDelegate.class) {
			IGoogleMapDelegate map = (IGoogleMapDelegate) state.computeIfAbsent("map", k -> delegate(IGoogleMapDelegate.class, new HashMap<>(), context));
			switch (name) {
				case "getMap":
					return map;
				case "isReady":
					return true;
				case "getMapAsync":
					// as on a phone, the map is handed over later on the main thread
					zzap callback = (zzap) args[0];
					new Handler(Looper.getMainLooper()).post(() -> {
						try {
							callback.zza(map);
						} catch (android.os.RemoteException e) {
							throw new IllegalStateException(e);
						}
					});
					return null;
				case "onCreateView": {
					LayoutInflater inflater = (LayoutInflater) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
					return ObjectWrapper.wrap(state.computeIfAbsent("view", k -> new FrameLayout(inflater.getContext())));
				}
				case "getView":
					return ObjectWrapper.wrap(state.computeIfAbsent("view", k -> new FrameLayout(context)));
				default:
					return null;
			}
		}
		if (type == ICameraUpdateFactoryDelegate.class || type == com.google.android.gms.internal.maps.zze.class) {
			// a camera update or an icon is what it was made from
			return ObjectWrapper.wrap(args);
		}
		if (type == IGoogleMapDelegate.class) {
			switch (name) {
				case "addMarker": {
					MarkerOptions options = (MarkerOptions) args[0];
					Map<String, Object> marker = new HashMap<>();
					marker.put("Id", "m" + markers++);
					marker.put("Position", options.getPosition());
					marker.put("Title", options.getTitle());
					marker.put("Snippet", options.getSnippet());
					marker.put("Visible", options.isVisible());
					marker.put("ZIndex", options.getZIndex());
					marker.put("Alpha", options.getAlpha());
					return delegate(zzt.class, marker, context);
				}
				case "moveCamera":
				case "animateCamera":
				case "animateCameraWithCallback":
				case "animateCameraWithDurationAndCallback": {
					Object[] update = (Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
					if (update != null && update.length > 0 && update[0] instanceof CameraPosition) {
						state.put("CameraPosition", update[0]);
					} else if (update != null && update.length > 0 && update[0] instanceof LatLng) {
						float zoom = update.length > 1 && update[1] instanceof Float ? (Float) update[1] : cameraPosition(state).zoom;
						state.put("CameraPosition", new CameraPosition((LatLng) update[0], zoom, 0, 0));
					}
					return null;
				}
				case "getCameraPosition":
					return cameraPosition(state);
				case "clear":
					return null;
				default:
					break;
			}
		}
		if (type == zzt.class) {
			switch (name) {
				case "zzj":
					// equalsRemote(other) and hashCodeRemote()
					return args.length == 1 ? (Object) (self == args[0]) : (Object) System.identityHashCode(self);
				case "zze":
					state.put("Tag", ObjectWrapper.unwrap((IObjectWrapper) args[0]));
					return null;
				case "zzk":
					return ObjectWrapper.wrap(state.get("Tag"));
				case "showInfoWindow":
				case "hideInfoWindow":
					state.put("InfoWindowShown", name.equals("showInfoWindow"));
					return null;
				default:
					break;
			}
		}
		// properties: setX(value) keeps it, getX() or isX() gives it back
		if (name.startsWith("set") && args.length == 1) {
			state.put(name.substring(3), args[0]);
			return returns == boolean.class ? (Object) true : null;
		}
		String property = name.startsWith("get") ? name.substring(3) : name.startsWith("is") ? name.substring(2) : null;
		if (property != null && state.containsKey(property)) {
			return state.get(property);
		}
		return empty(returns, context);
	}

	private static CameraPosition cameraPosition(Map<String, Object> state) {
		return (CameraPosition) state.getOrDefault("CameraPosition", new CameraPosition(new LatLng(0, 0), 2, 0, 0));
	}

	/** What an untouched delegate answers: nothing, zero, false, or another delegate. */
	private static Object empty(Class<?> returns, Context context) {
		if (returns == void.class) {
			return null;
		} else if (returns == boolean.class) {
			return false;
		} else if (returns == int.class) {
			return 0;
		} else if (returns == float.class) {
			return 0f;
		} else if (returns == String.class) {
			return "";
		} else if (returns == IObjectWrapper.class) {
			return ObjectWrapper.wrap(null);
		} else if (returns.isInterface() && IInterface.class.isAssignableFrom(returns)) {
			return delegate(returns, new HashMap<>(), context);
		}
		return null;
	}
}

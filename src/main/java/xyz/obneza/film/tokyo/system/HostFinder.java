package xyz.obneza.film.tokyo.system;

public final class HostFinder {

	public static <T> T findHost(android.support.v4.a.h fragment, Class<T> cls) {
		// Checks i() first, then d(); returns null if neither is an instance of cls.
		if (cls.isInstance(fragment.i())) {
			return cls.cast(fragment.i());
		} else if (cls.isInstance(fragment.d())) {
			return cls.cast(fragment.d());
		} else {
			return null;
		}
	}
}

package xyz.obneza.film.tokyo.system;

public final class HostFinder {

	public static <T> T findHost(android.support.v4.app.Fragment fragment, Class<T> cls) {
		// Checks getParentFragment() first, then getActivity(); returns null if neither is an instance of cls.
		if (cls.isInstance(fragment.getParentFragment())) {
			return cls.cast(fragment.getParentFragment());
		} else if (cls.isInstance(fragment.getActivity())) {
			return cls.cast(fragment.getActivity());
		} else {
			return null;
		}
	}
}

package android.databinding;

/**
 * The component that bindings hand to their adapters. Every adapter this app uses is static, so
 * the component has nothing to supply.
 */
public interface DataBindingComponent {
}

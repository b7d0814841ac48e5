// Stand-in for the data binding runtime's androidx.databinding.DataBindingComponent (databinding-runtime is
// not served). The committed binding Impls take it and are always given null.
package androidx.databinding;

public interface DataBindingComponent {
}

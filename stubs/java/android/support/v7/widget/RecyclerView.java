/*
 * Stand-in for the old support library's RecyclerView (android.support, not served beside androidx).
 * material-dialogs 0.9.6.0's MaterialDialog names these types in its signatures, so javac needs them
 * where SpinWheel implements MaterialDialog.SingleButtonCallback; nothing runs them.
 */
package android.support.v7.widget;

public class RecyclerView {
    public abstract static class Adapter<VH extends ViewHolder> {}

    public abstract static class ViewHolder {}

    public abstract static class LayoutManager {}
}

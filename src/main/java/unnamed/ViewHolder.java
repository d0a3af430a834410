/*
 * Base row holder: it builds its view once, tags the view with itself so a recycled view leads
 * back to its holder, and redraws through refreshView whenever bindData stores new data.
 */
package unnamed;

import android.view.View;

public abstract class ViewHolder<T> {
    protected View itemView;
    private T data;

    public ViewHolder() {
        // This runs before subclass field initializers, so createView cannot rely on fields that a
        // subclass sets.
        itemView = createView();
        itemView.setTag(this);
    }

    public void bindData(T data) {
        this.data = data;
        refreshView();
    }

    public T getData() {
        return data;
    }

    public View getView() {
        return itemView;
    }

    public abstract View createView();

    public abstract void refreshView();
}

/*
 * Fills the first-run binding from an inflated view tree and keeps the dirty-flag bookkeeping that
 * ViewDataBinding drives. The constructor has mapBindings collect the root and each id'd view into
 * an array by the indexes in sViewsWithIds, hands the views to the parent, tags the root and
 * requests a first pass. With no layout variables or observed fields, executeBindings only clears
 * the flag that invalidateAll sets.
 */
package org.altaren.android.buienalarm.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.altaren.android.buienalarm.R;

/**
 * Generated-style binding for fragment_first_run. The layout declares no variables, so binding only looks
 * up the id'd views and the root.
 */
public class FragmentFirstRunBindingImpl extends FragmentFirstRunBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view id to array slot: mapBindings stores the view with R.id.title in bindings[1],
        // which the private constructor passes as title; slot 0 is always the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.mainText, 2);
        sViewsWithIds.put(R.id.cardView, 3);
        sViewsWithIds.put(R.id.firstRunListItems, 4);
    }
    // views
    private final android.widget.LinearLayout mboundView0;

    public FragmentFirstRunBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // Size 5 is the root slot plus the four id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentFirstRunBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.cardview.widget.CardView) bindings[3]
            , (android.widget.ListView) bindings[4]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then records this binding on the root, so
        // binding the same view again returns this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

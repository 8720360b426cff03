/*
 * Fills the graph binding from an inflated view tree and keeps the dirty-flag state that
 * ViewDataBinding drives. mapBindings gathers the root at index 0 and each id'd view at the index
 * given in sViewsWithIds; the private constructor casts those slots to the parent's view fields,
 * tags the root and calls invalidateAll to request a first pass. With no layout variables or
 * observed fields, that pass in executeBindings only clears the flags.
 */
package org.altaren.android.buienalarm.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.altaren.android.buienalarm.R;

/**
 * Generated-style binding for fragment_graph. The layout declares no variables, so binding only looks
 * up the id'd views and the root.
 */
public class FragmentGraphBindingImpl extends FragmentGraphBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // The indexes 1 to 11 fix where each view lands: R.id.btn24hGraph maps to 8, so
        // bindings[8] is cast to TextView and passed as btn24hGraph, the first view argument.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.graph_header, 1);
        sViewsWithIds.put(R.id.txtTime, 2);
        sViewsWithIds.put(R.id.txtAmount, 3);
        sViewsWithIds.put(R.id.txtTemperature, 4);
        sViewsWithIds.put(R.id.txtForecastDescription, 5);
        sViewsWithIds.put(R.id.graph_buttons, 6);
        sViewsWithIds.put(R.id.btn2hGraph, 7);
        sViewsWithIds.put(R.id.btn24hGraph, 8);
        sViewsWithIds.put(R.id.graphView, 9);
        sViewsWithIds.put(R.id.noPrecipitationView, 10);
        sViewsWithIds.put(R.id.checkNowButton, 11);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;

    public FragmentGraphBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 12 slots: the root at 0 plus the eleven id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentGraphBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[7]
            , (android.widget.Button) bindings[11]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[1]
            , (org.altaren.android.buienalarm.view.GraphView) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain tag; setRootTag then records this binding on the root, so
        // binding the same view again returns this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 marks a pending pass; hasPendingBindings reports true from here until
                // executeBindings zeroes the flags.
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

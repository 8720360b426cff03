/*
 * Concrete binding for the weather layout. The static block maps six view ids to slots 1 to 6 of
 * the array that mapBindings fills, and slot 0 holds the root RelativeLayout. The public
 * constructor asks for 7 slots, and the private one casts each slot into the parent's fields, so
 * the numbers here and the indices there must agree. The layout has no variables or observed
 * fields, so binding work is just a dirty flag: invalidateAll sets it and requests a rebind,
 * executeBindings clears it, and hasPendingBindings reports whether it is non-zero, each under the
 * instance lock.
 */
package org.altaren.android.buienalarm.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.altaren.android.buienalarm.R;

public class FragmentWeatherBindingImpl extends FragmentWeatherBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The slot numbers must match the indices read in the private constructor: for example,
        // slot 5 is cast to FragmentContainerView and becomes banner1.
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.weatherNowContainer, 2);
        sViewsWithIds.put(R.id.weatherShortContainer, 3);
        sViewsWithIds.put(R.id.firstAdContainer, 4);
        sViewsWithIds.put(R.id.banner1, 5);
        sViewsWithIds.put(R.id.weatherLongContainer, 6);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;

    public FragmentWeatherBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 7 slots: the root at index 0 plus the six id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private FragmentWeatherBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means no observable fields are tracked, which fits
        // onFieldChange returning false.
        super(bindingComponent, root, 0
            , (androidx.fragment.app.FragmentContainerView) bindings[5]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.ScrollView) bindings[1]
            , (android.widget.FrameLayout) bindings[6]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.FrameLayout) bindings[3]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // setRootTag then tags the root with this binding, so the binding can later be looked up
        // from the view.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves the dirty flag at 1, so hasPendingBindings reports true until executeBindings
        // runs.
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
        // There are no layout variables, so every id and value is ignored and true is returned.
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
            // Clearing the flag is the whole binding step; no view is changed here.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

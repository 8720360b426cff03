/*
 * Fills the main binding from the inflated layout: mapBindings puts the root in slot 0 and each
 * id'd view in the slot that sViewsWithIds gives it, thirteen slots in all. The private
 * constructor casts the slots into the base fields in the base's parameter order and keeps slot 0
 * as the root RelativeLayout. With no variables, the dirty flag only marks a pending rebind:
 * invalidateAll raises it and executeBindings clears it.
 */
package org.altaren.android.buienalarm.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import org.altaren.android.buienalarm.R;

/**
 * Generated-style binding for activity_main. The layout declares no variables, so binding only looks
 * up the id'd views and the root.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each number here is the slot that the matching cast in the private constructor reads;
        // slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.appbar, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.location_title, 3);
        sViewsWithIds.put(R.id.tabs, 4);
        sViewsWithIds.put(R.id.permissions_container, 5);
        sViewsWithIds.put(R.id.permissions_container_close_button, 6);
        sViewsWithIds.put(R.id.permissions_text, 7);
        sViewsWithIds.put(R.id.button_resolve_permissions, 8);
        sViewsWithIds.put(R.id.banner_fragment, 9);
        sViewsWithIds.put(R.id.swiperefresh, 10);
        sViewsWithIds.put(R.id.container, 11);
        sViewsWithIds.put(R.id.compose_view, 12);
    }
    // views
    private final android.widget.RelativeLayout mboundView0;

    public ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 13 is the root plus the twelve id'd views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot numbers, not the parameter order, decide which view each field gets; for
        // example, bannerFragment is the second argument and reads slot 9.
        super(bindingComponent, root, 0
            , (com.google.android.material.appbar.AppBarLayout) bindings[1]
            , (androidx.fragment.app.FragmentContainerView) bindings[9]
            , (android.widget.Button) bindings[8]
            , (androidx.compose.ui.platform.ComposeView) bindings[12]
            , (androidx.viewpager.widget.ViewPager) bindings[11]
            , (android.widget.TextView) bindings[3]
            , (android.widget.RelativeLayout) bindings[5]
            , (android.widget.ImageButton) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[10]
            , (com.google.android.material.tabs.TabLayout) bindings[4]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the tag on the root view; setRootTag then links this binding to it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used, since no variable needs a bit of its own.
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
            // Reports any id as set without storing anything, since the layout has no variables.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no change ever calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to apply, so running the bindings only clears the flag.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

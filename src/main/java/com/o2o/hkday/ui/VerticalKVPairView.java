/*
 * A KVPairView whose key and value come from the productextrarow_vertical layout, using its key
 * and value ids. The overrides return only resource constants, as the superclass constructor calls
 * them.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.o2o.hkday.R;

public class VerticalKVPairView extends KVPairView {

    public VerticalKVPairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalKVPairView(Context context, CharSequence key, CharSequence value) {
        super(context, key, value);
    }

    @Override
    public int getLayout() {
        return R.layout.productextrarow_vertical;
    }

    @Override
    public int getKeyViewId() {
        return R.id.key;
    }

    @Override
    public int getValueViewId() {
        return R.id.value;
    }
}

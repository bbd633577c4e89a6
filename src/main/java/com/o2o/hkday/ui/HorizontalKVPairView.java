/*
 * A KVPairView variant that supplies the productextrarow layout and its key and value view ids
 * through three overrides. Both constructors pass straight through to KVPairView.
 */
package com.o2o.hkday.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.o2o.hkday.R;

public class HorizontalKVPairView extends KVPairView {
    public HorizontalKVPairView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalKVPairView(Context context, CharSequence key, CharSequence value) {
        super(context, key, value);
    }

    @Override
    int getLayout() {
        return R.layout.productextrarow;
    }

    @Override
    int getKeyViewId() {
        return R.id.key;
    }

    @Override
    int getValueViewId() {
        return R.id.value;
    }
}

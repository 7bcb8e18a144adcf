// Stand-in for DBFlow's BaseModel (com.raizlabs.android.dbflow.structure.BaseModel): a model that saves
// and deletes itself through its table adapter.
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {
    public boolean save() {
        return FlowManager.getModelAdapter(getClass()).save(this);
    }

    public boolean delete() {
        return FlowManager.getModelAdapter(getClass()).delete(this);
    }
}

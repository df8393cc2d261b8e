/*
 * Strategy for narrowing a pin list to the pins a caller accepts.
 */
package com.zenbefen.android.model.filter;

import com.zenbefen.android.model.Pin;

import java.io.Serializable;
import java.util.List;

/**
 * Extends Serializable so filter instances can be serialized; the implementations shown hold no
 * fields.
 */
public interface PinFilter extends Serializable {

    List<Pin> filter(List<Pin> sourcePins);

}

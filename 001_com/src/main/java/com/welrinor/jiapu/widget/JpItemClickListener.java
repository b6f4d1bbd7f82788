/*
 * Callback for item clicks, receiving a JiaPuTemp vector, a JiaPuMember vector and an int
 * position.
 */
package com.welrinor.jiapu.widget;

import com.welrinor.jiapu.model.JiaPuMember;
import com.welrinor.jiapu.model.JiaPuTemp;

import java.util.Vector;

public interface JpItemClickListener {
    void onItemClick(Vector<JiaPuTemp> right,
                     Vector<JiaPuMember> left, int pos);
}

/*
 * Builds a drop-down menu half the screen wide whose four options each start an activity and then
 * close the menu. The constructor inflates pop_note, sizes the window from the display width,
 * makes it focusable and closable by an outside touch over a transparent background, and wires the
 * clicks. showPopupWindow then toggles the menu under an anchor view.
 */
package com.welrinor.jiapu.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.welrinor.pedigree.AddActivity;
import com.welrinor.pedigree.R;
import com.welrinor.pedigree.SeekActivity;
import com.welrinor.pedigree.UserNoteActivity;

public class PopWindow extends PopupWindow {
    private View contentView;
    public PopWindow(final Activity context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_note, null);

        context.getWindowManager().getDefaultDisplay().getHeight();
        // Display width in pixels; the window takes half of it.
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(w/2);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // Outside touches close the window; the background drawable set below is what lets
        // PopupWindow receive them.
        this.setOutsideTouchable(true);
        // update方法无参为更新界面
        this.update();
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Entry and exit animations come from the AnimationPreview style.
        this.setAnimationStyle(R.style.AnimationPreview);
        // 给各个选项添加点击事件

        contentView.findViewById(R.id.add).setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens AddActivity with no extras; the fam option opens the same screen with isF
                // set to true.
                context .startActivity(new Intent(context , AddActivity.class));
                dismiss();
            }
        });

        contentView.findViewById(R.id.my).setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the user notes screen.
                context .startActivity(new Intent(context , UserNoteActivity.class));
                dismiss();
            }
        });

        contentView.findViewById(R.id.fam).setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                context .startActivity(new Intent(context , AddActivity.class).putExtra("isF", true));
                dismiss();
            }
        });
        contentView.findViewById(R.id.xun).setOnClickListener( new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens SeekActivity with isF set to true.
                context .startActivity(new Intent(context , SeekActivity.class).putExtra("isF", true));
                dismiss();
            }
        });
    }

    /**
     * Shows the menu below parent, or closes it if it is already open, so one button both opens
     * and closes it.
     */
    public void showPopupWindow(View parent) {
        // The x offset is half the width in parent's LayoutParams, and the y offset is 30 pixels.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, parent.getLayoutParams().width/2, 30);
        } else {
            this.dismiss();
        }
    }
}

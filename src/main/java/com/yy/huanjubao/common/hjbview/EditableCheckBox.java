/*
 * Check-box item backed by one EditText that is inflated on the first getView call. Its checked
 * state is the view's selected flag, and editing is switched by changing the input type between
 * numeric and none. The Integer data lives in a plain field and is not shown in the view.
 * setChecked, isChecked and setEdit touch the view, so getView must run before them.
 */
package com.yy.huanjubao.common.hjbview;

import android.content.Context;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.yy.huanjubao.app.R;

public class EditableCheckBox implements ICheckBox<Integer> {

	private boolean editable;
	private boolean edit;
	private String title;
	
	private EditText mView;

	private TextWatcher textWatcher;
	
	public EditableCheckBox(boolean canEdit,String title){
		this.editable=canEdit;
		this.title=title;
	}

	@Override
	public void setChecked(boolean checked) {
		mView.setSelected(checked);
	}

	@Override
	public boolean isChecked() {
		return mView.isSelected();
	}

	@Override
	public View getView(Context context) {
		if (mView == null) {
			mView = (EditText) LayoutInflater.from(context).inflate(
					R.layout.edit_able_check_box, null);	
			// Applies the stored edit flag to the new view's input type.
			setEdit(edit);
			// An editable item shows the title as a hint, so typed digits replace it; a fixed item
			// shows it as text.
			if (editable){
				mView.setHint(title);
			}else{
				mView.setText(title);
			}
			
			// A watcher given before the view existed is attached here; once the view exists,
			// setTextWatcher attaches it directly.
			if (textWatcher!=null)
				mView.addTextChangedListener(textWatcher);
		}
		return mView;
	}

	public void setTextWatcher(TextWatcher listener){
		textWatcher=listener;
		if (mView!=null) mView.addTextChangedListener(listener);
	}
	@Override
	public void setData(final Integer data) {
		number = data;
	}

	@Override
	public Integer getData() {
		return number;
	}

	@Override
	public void setCanEdit(boolean editable) {//当前选项能否被编辑
		this.editable = editable;

	}
	
	@Override
	public boolean isCanEdit() {
		return editable;
	}
	
	@Override
	public void setEdit(boolean edit) {//是否正在被编辑
		// 显示或者设置当前状态
		this.edit=edit;
		// Numeric input is allowed only when the item may be edited and is being edited; TYPE_NULL
		// otherwise keeps the keyboard from entering text.
		if (editable&&edit){
			mView.setInputType(InputType.TYPE_CLASS_NUMBER);
		}else{
			mView.setInputType(InputType.TYPE_NULL);
		}
	}
	
	@Override
	public boolean isEdit() {
		return edit;
	}

	int number;
}

package com.yy.huanjubao.common.hjbview;

import android.content.Context;
import android.view.View;

/**
 * Option item used by RadioGroupLayout, which stores each instance as the tag of its view and
 * expects getView to keep returning that same view.
 */
public interface ICheckBox<T> {
	/**
	 * 设置选项是否被选中
	 * 
	 * @param checked
	 */
	void setChecked(boolean checked);

	/**
	 * 判断改选项是否被选中
	 * 
	 * @return 若选中直接返回true，未选中都返回false
	 */
	boolean isChecked();

	/**
	 * 获得当前选项的view
	 * 
	 * @param context
	 * @return 实现改接口的View
	 */
	View getView(Context context);

	/**
	 * 设置当前选项的值 Editable: 当前选项是否可以编辑 Edit: 当前选项是否通过页面接受用户输入 Checked:
	 * 当前选项是否被选中
	 * 
	 * @param data
	 */
	void setData(T data);

	/**
	 * 获得当前选项的值
	 * 
	 * @return 当前选项的值
	 */
	T getData();

	/**
	 * 设置当前选项是否可以被编辑 Editable: 当前选项是否可以编辑 Edit: 当前选项是否通过页面接受用户输入 Checked:
	 * 当前选项是否被选中
	 * 
	 * @param canEdit
	 */
	void setCanEdit(boolean canEdit);
	
	/**
	 * 获得当前选项是否可以可以被编辑 
	 * 
	 * @return 当前选项是否可以被编辑
	 */
	boolean isCanEdit();
	
	/**
	 * 设置当前选项是否被正在编辑 Editable: 当前选项是否可以编辑 Edit: 当前选项是否通过页面接受用户输入 Checked:
	 * 当前选项是否被选中
	 * 
	 * @param edit
	 */
	void setEdit(boolean edit);

	/**
	 * 获得当前选项是否正被编辑
	 * 
	 * Editable: 当前选项是否可以编辑 Edit: 当前选项是否通过页面接受用户输入 Checked: 当前选项是否被选中
	 * 
	 * @return 当前选项是否被正在编辑
	 **/
	boolean isEdit();
}

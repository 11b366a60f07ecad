/*
 * Holds a list row's single TextView so it can be reused.
 */
package com.dalvavex.adapter;

import android.widget.TextView;

class ViewHolder {

	TextView textView;
}

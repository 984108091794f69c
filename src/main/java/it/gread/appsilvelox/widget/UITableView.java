/*
 * Builds a vertical list from row models kept in mItemList. The add and set methods only append
 * models, and nothing is drawn until commit() removes every child and inflates one
 * list_item_single row per model, in order. Each row's title, subtitle, embedded widget and tap
 * handler are chosen from the model's type at commit time, so the update methods simply redraw. A
 * tap on a clickable row reports that row's index in mItemList to the single ClickListener.
 */
package it.gread.appsilvelox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import it.gread.appsilvelox.R;
import it.gread.appsilvelox.classes.Counter;
import it.gread.appsilvelox.classes.DataClass;
import it.gread.appsilvelox.classes.Param;
import it.gread.appsilvelox.classes.Phase;
import it.gread.appsilvelox.model.BasicItem;
import it.gread.appsilvelox.model.BasicItemParam;
import it.gread.appsilvelox.model.BasicItemPhase;
import it.gread.appsilvelox.model.IListItem;
import it.gread.appsilvelox.model.LoadItem;
import it.gread.appsilvelox.model.ViewItem;
import it.gread.appsilvelox.utils.MyVars;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical list of rows. Rows are appended to mItemList and drawn by commit(), which reads each
 * row's values again, so committing after a value changed shows the new value.
 */
public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	public List<IListItem> mItemList = new ArrayList<IListItem>();
	/**
	 * Set by setCounterItemList: row i shows the value of counter i.
	 */
	private List<Counter> mCounterList;
	/**
	 * Read when a row is tapped, not at commit, so a listener set after commit() still gets taps;
	 * while it is null, taps do nothing.
	 */
	private ClickListener mClickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void addBasicItem(BasicItem item) {
		mItemList.add(item);
	}

	public void addBasicItem(String title) {
		mItemList.add(new BasicItem(title));
	}

	public void addLoadItem(LoadItem item) {
		mItemList.add(item);
	}

	public void setClickListener(ClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * A row per parameter, in list order. A bool parameter's row holds a toggle that the row's
	 * click changes (see Configuring); the others show the value.
	 */
	public void setParamItemList(List<Param> params) {
		// Appends rather than replaces, so calling this twice without clear() duplicates the rows.
		for (Param p : params) {
			if (p.type == MyVars.PARAM_TYPE_BOOL) {
				ToggleButton toggle = new ToggleButton(getContext());
				// The toggle ignores touches and focus so the tap reaches the row's listener; its
				// checked state is set from p.value on each commit.
				toggle.setClickable(false);
				toggle.setFocusable(false);
				mItemList.add(new ViewItem(toggle, p));
			} else
				mItemList.add(new BasicItemParam(p));
		}
	}

	public void setPhaseItemList(List<Phase> phases) {
		for (Phase phase : phases)
			mItemList.add(new BasicItemPhase(phase));
	}

	/**
	 * commit reads mCounterList.get(i) with the row's own index, so counter rows must be the first
	 * rows of the table, and there must be at least as many counters as plain rows.
	 */
	public void setCounterItemList(List<Counter> counters) {
		mCounterList = counters;
		setErrorItemList(counters);
	}

	public void setErrorItemList(List<Counter> errors) {
		for (Counter c : errors) {
			BasicItem item = new BasicItem(c.localized_name);
			item.setClickable(false);
			mItemList.add(item);
		}
	}

	public void clear() {
		mItemList.clear();
		mCounterList = null;
	}

	public void updateBasicItemParam() {
		commit();
	}

	public void updateLampeggianteEsterno() {
		commit();
	}

	public void updateTCA() {
		commit();
	}

	public void commit() {
		removeAllViews();
		// the 0x1F row opens only while the '$' toggle is on
		boolean tca = true;
		for (IListItem item : mItemList)
			if (item instanceof ViewItem && ((ViewItem) item).p != null && ((ViewItem) item).p.id_param == '$')
				tca = ((ViewItem) item).p.value != 0;

		for (int i = 0; i < mItemList.size(); i++) {
			IListItem item = mItemList.get(i);
			View row = LayoutInflater.from(getContext()).inflate(R.layout.list_item_single, this, false);
			TextView title = (TextView) row.findViewById(R.id.title);
			TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
			View view = null;

			if (item instanceof LoadItem) {
				LoadItem load = (LoadItem) item;
				title.setText(load.title);
				view = load.mView;
				// An inactive LoadItem's widget is still attached but set to GONE, so a later
				// commit with active set to true shows it again.
				view.setVisibility(load.active ? View.VISIBLE : View.GONE);
			} else if (item instanceof ViewItem) {
				ViewItem v = (ViewItem) item;
				if (v.p != null) {
					title.setText(v.p.localized_name);
					((CompoundButton) v.mView).setChecked(v.p.value != 0);
				}
				view = v.mView;
			} else {
				title.setText(((BasicItem) item).title);
				if (item instanceof BasicItemParam) {
					Param p = ((BasicItemParam) item).p;
					subtitle.setText(valueText(p));
					// Disabled, not removed: with '$' at 0 the 0x1F title greys out, yet the row
					// keeps its click handler because BasicItemParam rows stay clickable.
					title.setEnabled(p.id_param != '\u001f' || tca);
				} else if (mCounterList != null)
					subtitle.setText(String.valueOf(mCounterList.get(i).value));
			}

			if (view != null) {
				// An item's widget is reused across commits and is still inside the previous
				// pass's row, so it is detached first, since a view can have only one parent.
				if (view.getParent() != null)
					((ViewGroup) view.getParent()).removeView(view);
				((ViewGroup) row.findViewById(R.id.viewsContainer)).addView(view);
			}
			if (item.isClickable()) {
				final int index = i;
				row.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mClickListener != null)
							mClickListener.onClick(index);
					}
				});
			}
			addView(row);
		}
	}

	private String valueText(Param p) {
		// the serial row shows the serial number read from the controller
		if (p.id_param == '\u00ff')
			return String.valueOf(DataClass.getInstance(getContext()).seriale);
		if (p.type == MyVars.PARAM_TYPE_COMBO) {
			// 65535 selects the OFF label, 0 the ATTIVO label and any other value PASSIVO; for
			// example, 500 shows PASSIVO.
			int label = p.value == 65535 ? R.string.PARAM_0x20_OFF
					: p.value == 0 ? R.string.PARAM_0x20_ATTIVO : R.string.PARAM_0x20_PASSIVO;
			return getContext().getString(label);
		}
		return (p.write() + " " + p.localized_um).trim();
	}
}

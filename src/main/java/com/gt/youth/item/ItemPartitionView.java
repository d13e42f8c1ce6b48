/*
 * Shows a sliding-in list that is either the root level of projects or a level of categories,
 * chosen by isRoot. The lists and current selections come only through the six-argument
 * constructor; the layout constructors leave them null and isRoot false, giving an empty category
 * list with a back button. setupView inflates the layout, builds the adapter, scrolls to the
 * selected row, wires listeners and starts the push-in animation, and row taps go to an
 * ItemPartitionListener.
 */
package com.gt.youth.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.gt.youth.R;
import com.gt.youth.pojo.data.CategoryVO;
import com.gt.youth.pojo.data.ProjectVO;

import java.util.List;

public class ItemPartitionView extends RelativeLayout {

	private static final String TAG = "ItemPartitionView";
	private ViewGroup views;
	private ListView listView;
	private PartitionAdapter partitionAdapter;
	private LinearLayout backBtn;
	private ItemPartitionListener itemPartitionListener;

	/**
	 * Fixed at construction; picks which list the adapter reads, whether the back button shows and
	 * which listener method a tap calls.
	 */
	private boolean isRoot;
	private boolean calSelectItemOneTime = false;
	private List<ProjectVO> projects;
	private List<CategoryVO> categorys;
	private ProjectVO selectProjectVO;
	private CategoryVO selectCategoryVO;
	/**
	 * Stays 0 when no item matches the selection, so the list then opens at its first row.
	 */
	private int selectPosition;

	public ItemPartitionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView();
	}

	public ItemPartitionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView();
	}

	public ItemPartitionView(Context context, boolean isRoot,
			List<ProjectVO> projects, ProjectVO selectProjectVO,
			List<CategoryVO> categorys, CategoryVO selectCategoryVO) {
		super(context);
		// Fields are assigned before setupView, which reads them to build the adapter and pick the
		// scroll position.
		this.isRoot = isRoot;
		this.projects = projects;
		this.selectProjectVO = selectProjectVO;
		this.categorys = categorys;
		this.selectCategoryVO = selectCategoryVO;
		setupView();
	}

	private void setupView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		views = (ViewGroup) inflater.inflate(R.layout.item_partition_view, this);
		listView = (ListView) findViewById(R.id.item_partition_view_listview);
		backBtn = (LinearLayout) findViewById(R.id.item_partition_view_back);
		if (isRoot) {
			backBtn.setVisibility(View.GONE);
		} else {
			backBtn.setVisibility(View.VISIBLE);
		}
		partitionAdapter = new PartitionAdapter(projects, categorys,
				getContext());
		listView.setAdapter(partitionAdapter);
		selectListViewItem();

		setupListener();
		this.startAnimation(AnimationUtils.loadAnimation(getContext(),
				R.anim.push_right_in));
	}

	private void setupListener() {
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks are passed on only when the button is shown, that is off the root level,
				// and a listener is set.
				if (v.getVisibility() == View.VISIBLE
						&& itemPartitionListener != null) {
					itemPartitionListener.backButtonClick();
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (itemPartitionListener != null) {
					// Each row's tag holds its ProjectVO or CategoryVO, set in getView, so the
					// tapped item is read from the view.
					if (isRoot) {
						itemPartitionListener
								.onRootClick((ProjectVO) view.getTag());
					} else {
						itemPartitionListener
								.onGategorySelect((CategoryVO) view.getTag());
						// Only category taps move the highlight in this view; a root tap changes
						// no state here.
						selectCategoryVO = (CategoryVO) view.getTag();
						// Redraws the rows so getView moves the arrow to the new category.
						partitionAdapter.notifyDataSetChanged();
					}
				}

			}
		});
	}

	public void setItemPartitionListener(
			ItemPartitionListener itemPartitionListener) {
		this.itemPartitionListener = itemPartitionListener;
	}

	public interface ItemPartitionListener {

		public void backButtonClick();

		public void onRootClick(ProjectVO project);

		public void onGategorySelect(CategoryVO category);

	}

	public class PartitionAdapter extends BaseAdapter {

		private Context context;
		private List<ProjectVO> projectDatas;
		private List<CategoryVO> categoryDatas;

		public PartitionAdapter(List<ProjectVO> datas,
				List<CategoryVO> categoryDatas, Context context) {
			this.projectDatas = datas;
			this.categoryDatas = categoryDatas;
			this.context = context;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			if (isRoot) {
				if (projectDatas == null) {
					return 0;
				} else {
					return projectDatas.size();
				}
			} else {
				if (categoryDatas == null) {
					return 0;
				} else {
					return categoryDatas.size();
				}
			}

		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemPartitionChild v;
			if (convertView == null) {
				v = new ItemPartitionChild(context);
			} else {
				v = (ItemPartitionChild) convertView;
			}

			String title;
			boolean isSelect;// 是否是当前选择的
			if (isRoot) {
				// Selection is decided by name match, not identity; a null project row shows an
				// empty title.
				ProjectVO project = projectDatas.get(position);
				title = project == null ? "" : project.getName();
				if (selectProjectVO != null
						&& selectProjectVO.getName() != null) {
					isSelect = selectProjectVO.getName().equals(title);
				} else {
					isSelect = false;
				}
				v.setTag(project);
			} else {
				// Categories are matched by name the same way.
				CategoryVO category = categoryDatas.get(position);
				title = category == null ? "" : category.getName();
				isSelect = (selectCategoryVO != null && selectCategoryVO
						.getName().equals(title));
				v.setTag(category);
			}
			v.setSelect(isSelect);
			v.setTitlte(title);
			return v;
		}
	}

	private void selectListViewItem() {
		if (isRoot) {
			if (this.projects != null) {
				if (selectProjectVO != null && selectProjectVO.getName() != null)
					for (int i = 0; i < this.projects.size(); i++) {
						if (selectProjectVO.getName().equals(
								this.projects.get(i).getName())) {
							selectPosition = i;
							break;
						}
					}
			}
		} else {
			if (this.categorys != null) {
				for (int i = 0; i < this.categorys.size(); i++) {
					if (selectCategoryVO != null
							&& selectCategoryVO.getName().equals(
									this.categorys.get(i).getName())) {
						selectPosition = i;
						break;
					}
				}
			}
		}
		// Scrolls so the selected row sits at the top edge, offset 0.
		listView.setSelectionFromTop(selectPosition, 0);
	}

}

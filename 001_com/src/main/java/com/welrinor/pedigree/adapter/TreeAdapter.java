/*
 * Turns a flat list of Moyu records into a tree and shows it as a list. The constructor links each
 * record to its parent, sets each node's level and starting open state, and builds mVisibleNodes.
 * mVisibleNodes is the list that getCount, getItem, getView and the click listener all index by
 * position. A tap on a node with branches toggles expand, rebuilds that list and notifies the
 * ListView.
 */
package com.welrinor.pedigree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsalio.sqlite.Moyu;
import com.welrinor.pedigree.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows migration points as a tree: each point under the point its Supers names, indented by
 * level. A tap on a point with branches opens or closes them. Points at a level below
 * defaultExpandLevel start open.
 */
public class TreeAdapter extends BaseAdapter {
	/**
	 * One record in the tree. level is its depth (0 for a root), and children keep the input
	 * order.
	 */
	class Node {
		Moyu moyu;
		int level;
		boolean expand;
		List<Node> children = new ArrayList<Node>();
	}

	private Context mContext;
	private LayoutInflater mInflater;
	private List<Node> mRoots = new ArrayList<Node>();
	/**
	 * A preorder walk that lists each root and, under any node whose expand is true, its children.
	 * List positions are indexes into this list.
	 */
	private List<Node> mVisibleNodes = new ArrayList<Node>();

	public TreeAdapter(ListView mTree, Context context, List<Moyu> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		List<Node> nodes = new ArrayList<Node>();
		for (Moyu m : datas) {
			Node n = new Node();
			n.moyu = m;
			nodes.add(n);
		}
		for (Node n : nodes) {
			Node parent = null;
			for (Node p : nodes) {
				// The parent is a different node whose id, as text, equals this node's Supers. If
				// several nodes match, the last one in datas wins because the loop does not stop.
				// A node with no match becomes a root.
				if (p != n && n.moyu.getSupers().equals(p.moyu.getId() + "")) {
					parent = p;
				}
			}
			if (parent == null) {
				mRoots.add(n);
			} else {
				parent.children.add(n);
			}
		}
		setLevel(mRoots, 0, defaultExpandLevel);
		filterVisible();
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node n = mVisibleNodes.get(position);
				// A tap on a leaf does nothing. Otherwise only that node's expand flips, so its
				// descendants keep their own open state for the next time it opens.
				if (!n.children.isEmpty()) {
					n.expand = !n.expand;
					filterVisible();
					notifyDataSetChanged();
				}
			}
		});
	}

	private void setLevel(List<Node> list, int level, int defaultExpandLevel) {
		for (Node n : list) {
			n.level = level;
			// A node starts open when its level is below defaultExpandLevel. With 1, roots start
			// open and their children start closed, so the first view shows the roots and their
			// children.
			n.expand = level < defaultExpandLevel;
			setLevel(n.children, level + 1, defaultExpandLevel);
		}
	}

	private void filterVisible() {
		mVisibleNodes.clear();
		addVisible(mRoots);
	}

	private void addVisible(List<Node> list) {
		for (Node n : list) {
			mVisibleNodes.add(n);
			if (n.expand) {
				addVisible(n.children);
			}
		}
	}

	@Override
	public int getCount() {
		return mVisibleNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mVisibleNodes.get(position).moyu;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_tree, parent, false);
		}
		Node n = mVisibleNodes.get(position);
		TextView icon = (TextView) convertView.findViewById(R.id.tv_tree_icon);
		TextView title = (TextView) convertView.findViewById(R.id.tv_tree_title);
		TextView time = (TextView) convertView.findViewById(R.id.tv_tree_time);
		// The marker is "·" for a leaf, "－" for an open node and "＋" for a closed one.
		icon.setText(n.children.isEmpty() ? "·" : (n.expand ? "－" : "＋"));
		title.setText(n.moyu.getTitle());
		time.setText(n.moyu.getTime());
		// The indent is 24 dp per level, changed to pixels. At density 2.0, a node at level 3 gets
		// 48 × 3 = 144 px of left padding. The other paddings stay as they are.
		int indent = (int) (24 * mContext.getResources().getDisplayMetrics().density);
		convertView.setPadding(indent * n.level, convertView.getPaddingTop(), convertView.getPaddingRight(),
				convertView.getPaddingBottom());
		return convertView;
	}
}

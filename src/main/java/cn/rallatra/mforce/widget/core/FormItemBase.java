/*
 * Parses a JSON widget description into a node tree, then builds the root widget, its view and its
 * bound children exactly once in buildView, and drives that tree afterwards. Most operations are
 * recursive pre-order walks over getChildren that skip null entries: lifecycle callbacks, event
 * and activity-result broadcasts, divider-level assignment, and saving and restoring state.
 * rootWidget is the shared state; it stays null until buildView runs, and nearly every method
 * returns early or answers false while it is null. The constructor registers the controller with
 * its environment, so the environment can reach getRoot.
 */
package cn.rallatra.mforce.widget.core;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import cn.rallatra.mforce.logic.transport.data.MqttMessage;
import cn.rallatra.mforce.ui.base.ActionResult;
import cn.rallatra.mforce.widget.adapter.ListWidgetBase;
import cn.rallatra.mforce.widget.adapter.BaseTable;
import cn.rallatra.mforce.widget.adapter.CardListFragment;
import cn.rallatra.mforce.widget.adapter.ItemCategoryListFragment;
import cn.rallatra.mforce.widget.adapter.MessageListFragment;
import cn.rallatra.mforce.widget.adapter.TableListFragment2;
import cn.rallatra.mforce.widget.common.table.TableView;
import cn.rallatra.mforce.widget.property.WidgetDataParser;
import cn.rallatra.mforce.widget.property.WidgetNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * Controller of container widget.
 */
public final class FormItemBase {

	/** Names skipped when assigning levels. */
	private static final ArrayList<String> skipNames = new ArrayList<String>();
	/**
	 * Widget types that, when they come right after a visible child in assignLevels, give that
	 * child level 2.
	 */
	private static final ArrayList<String> listNames = new ArrayList<String>();
	/**
	 * Widget types that isContainerType treats as containers, along with any ListWidgetBase or
	 * BaseTable.
	 */
	private static final ArrayList<String> selectorNames = new ArrayList<String>();

	/*
	 * Initialize static members.
	 */
	static {
		// A caption child gets no level and no divider of its own, but it still serves as the
		// look-ahead "next" for the child before it. Because caption is also in listNames, that
		// earlier child gets level 2.
		skipNames.add("caption");

		listNames.add("caption");
		listNames.add("personSelector");
		listNames.add("personListSelector");
		listNames.add("multiPersonSelector");
		listNames.add("questionList");
		listNames.add("surveyList");
		listNames.add("replyList");
		listNames.add("leaveLabel");
		listNames.add("reachLeaveLabel");
		listNames.add("multiTypeReplyList");
		listNames.add("reachLabel");
		listNames.add("questionDetailList");
		listNames.add("stageFormCell");
		listNames.add("lable");
		listNames.add("itemContactList");
		listNames.add("catelogItemList");
		listNames.add("catalogList");

		listNames.add("answerList");
		listNames.add("scoreAnswerList");
		listNames.add("answerReplyList");

		listNames.add("PersonSelectorCreator");
		listNames.add("itemWorkbenchList");
		listNames.add("itemChildrenList");

		selectorNames.add("window");
		selectorNames.add("caption");
		selectorNames.add("personSelector");
		selectorNames.add("personListSelector");
		selectorNames.add("multiPersonSelector");
		selectorNames.add("leaveLabel");
		selectorNames.add("reachLeaveLabel");
		selectorNames.add("reachLabel");
		selectorNames.add("lable");
		selectorNames.add("itemContactList");
	}

	/**
	 * Parsed node tree; buildView creates the root from it and binds its children.
	 */
	private WidgetNode widgetData;
	private WidgetEnvironment container;

	private Widget rootWidget;
	/**
	 * Widgets outside the tree that still receive broadcastEvent and the onDestroy pass; the list
	 * is emptied after onDestroy.
	 */
	private Vector<Widget> extraWidgets;
	/**
	 * Set by the first buildView call so that a second call throws.
	 */
	private boolean built;

	private FormItemBase(WidgetNode widgetTree, WidgetEnvironment manager) {
		super();
		this.widgetData = widgetTree;
		this.container = manager;
		this.container.setController(this);
	}

	/**
	 * Only parses the data here; no widget exists until buildView is called.
	 */
	static FormItemBase create(String data, WidgetEnvironment manager) {
		WidgetNode widgetTree = WidgetDataParser.parse(manager, data, WidgetDataParser.DataFormat.JSON);
		return new FormItemBase(widgetTree, manager);
	}

	static void initStatics() {
	}

	static void releaseStatics() {
	}

	/**
	 * Returns true as soon as any widget in the subtree reports consumesBack, checking the parent
	 * before its children.
	 */
	private static boolean hasStateChange(Widget container) {
		if (container.consumesBack()) {
			return true;
		}
		List<Widget> children = container.getChildren();
		if (children == null || children.isEmpty()) {
			return false;
		}
		for (Widget widget : children) {
			if (widget != null) {
				if (hasStateChange(widget)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Unlike hasStateChange, both checks must pass. handleBack is only called on modal widgets
	 * because of short-circuit evaluation, and the walk stops at the first widget that handles it.
	 */
	private static boolean hasActiveEditor(Widget container) {
		if (container.isModal() && container.handleBack()) {
			return true;
		}
		List<Widget> children = container.getChildren();
		if (children == null || children.isEmpty()) {
			return false;
		}

		for (Widget widget : children) {
			if (widget != null) {
				if (hasActiveEditor(widget)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Ancestors are pushed from the nearest parent upward, so popping visits the top-most first.
	 * For C under B under A, A is asked before B, and the first one whose canAddChild accepts C
	 * makes the result false. A widget without a parent counts as outermost.
	 */
	static boolean isOutermost(Widget widget) {
		Widget parent = widget.getParentWidget();
		if (parent == null) {
			return true;
		}
		Widget ancestor;
		Stack<Widget> ancestors = new Stack<Widget>();

		// Get all potential ancestors.
		ancestor = widget;
		while ((ancestor = ancestor.getParentWidget()) != null) {
			ancestors.push(ancestor);
		}

		// Find out if widget can be added as this ancestor's child.
		boolean outermost = true;
		while (!ancestors.empty()) {
			parent = ancestors.pop();
			if (parent.canAddChild(widget)) {
				outermost = false;
				break;
			}
		}
		ancestors.clear();

		return outermost;
	}

	/**
	 * Advances the shared iterator, so repeated calls return successive widgets that use their own
	 * view and are shown, then null once the list is exhausted.
	 */
	private static Widget findFirstActive(Iterator<Widget> iterator) {
		Widget child;
		while (iterator.hasNext()) {
			child = iterator.next();
			if (!child.usesOwnView()) {
				continue;
			}
			if (child.isShown()) {
				return child;
			}
		}
		return null;
	}

	private static boolean isContainerType(Widget widget) {
		return selectorNames.contains(widget.getWidgetType()) || widget instanceof ListWidgetBase || widget instanceof BaseTable;
	}

	void layoutAll() {
		if (rootWidget == null) {
			return;
		}
		assignLevels(rootWidget, 0);
	}

	/**
	 * Levels are 0 for the top, 1 for a normal field and 2 for the item layer. Each visible
	 * child's level depends on the visible child after it. Example at the top: [text,
	 * personSelector] gives text level 2 because a list type follows; personSelector is last and
	 * is a container, so it also gets 2.
	 */
	private static void assignLevels(Widget container, int level) {
		List<Widget> children;
		// Invalid widgets, unless they are tables, skip their children but still reach the divider
		// update below.
		if (container.isValid() || (container instanceof BaseTable)) {
			children = container.getChildren();
			if ((children == null) || children.isEmpty()) {
				// A container with no children returns here, so it never reaches updateDivider.
				return;
			}

			Iterator<Widget> iterator = children.iterator();
			boolean hasNext;
			// Both calls read the same iterator, so each visible child becomes "child" once and
			// "next" once.
			Widget child = findFirstActive(iterator);
			Widget next;
			while (child != null) {
				next = findFirstActive(iterator);
				hasNext = (next != null);
				if (skipNames.contains(child.getWidgetType())) {
					child = next;
					continue;
				}
				if (hasNext) {
					// A child followed by a list, or a container itself, gets the item layer.
					if (listNames.contains(next.getWidgetType()) || (next instanceof ItemCategoryListFragment)
							|| isContainerType(child)) {
						assignLevels(child, 2);
					} else {
						assignLevels(child, 1);
					}
				} else {
					// Below the top, the last visible child keeps its parent's level. For example,
					// the last child inside a level-2 container also gets 2.
					int lastLevel = level;
					// Top level is zero.
					if (level == 0) {
						if (isContainerType(child)) {
							// Message and card lists at the top stay at level 0, which keeps them
							// out of the divider update.
							if ((child instanceof MessageListFragment) || (child instanceof CardListFragment)) {
								lastLevel = 0;
							} else {
								lastLevel = 2;
							}
						} else {
							lastLevel = 1; // Normal field list.
						}
					}
					assignLevels(child, lastLevel);
				}
				child = next;
			}
		}

		// Level 0 never updates a divider; level 1 passes true and level 2 passes false.
		if ((level != 0) && container.usesOwnView()) {
			container.updateDivider(level == 1);
		}
	}

	/**
	 * Calls onStart on every widget in the tree, parent first; onDestroy uses this walk.
	 */
	private static void recycleAll(Widget container) {
		container.onStart();
		List<Widget> children = container.getChildren();
		if ((children == null) || children.isEmpty()) {
			return;
		}

		for (Widget child : children) {
			if (child != null) {
				recycleAll(child);
			}
		}
	}

	/**
	 * Calls onStop on every widget in the tree; the controller's onStart uses this walk.
	 */
	private static void resumeAll(Widget container) {
		container.onStop();
		List<Widget> children = container.getChildren();
		if ((children == null) || children.isEmpty()) {
			return;
		}

		for (Widget child : children) {
			if (child != null) {
				resumeAll(child);
			}
		}
	}

	/**
	 * Calls deactivate on every widget in the tree; the controller's onResume uses this walk.
	 */
	private static void pauseAll(Widget container) {
		container.deactivate();
		List<Widget> children = container.getChildren();
		if ((children == null) || children.isEmpty()) {
			return;
		}

		for (Widget child : children) {
			if (child != null) {
				pauseAll(child);
			}
		}
	}

	/**
	 * Calls onPause on every widget in the tree; the controller's onPause uses this walk.
	 */
	private static void stopAll(Widget container) {
		container.onPause();
		List<Widget> children = container.getChildren();
		if ((children == null) || children.isEmpty()) {
			return;
		}

		for (Widget child : children) {
			if (child != null) {
				stopAll(child);
			}
		}
	}

	/**
	 * Every widget in the tree gets onChildEvent, including the sender itself if it is in the
	 * tree.
	 */
	private static void dispatchMessage(Widget parent, Widget sender, int type, Object data) {
		parent.onChildEvent(sender, type, data);
		List<Widget> children = parent.getChildren();
		if ((children == null) || children.isEmpty()) {
			return;
		}

		for (Widget target : children) {
			if (target != null) {
				dispatchMessage(target, sender, type, data);
			}
		}
	}

	private static void dispatchActivityResult(Widget parent, int requestCode, int resultCode, Intent data) {
		parent.onActivityResult(requestCode, resultCode, data);
		List<Widget> children = parent.getChildren();
		if ((children == null) || children.isEmpty()) {
			return;
		}

		for (Widget target : children) {
			if (target != null) {
				dispatchActivityResult(target, requestCode, resultCode, data);
			}
		}
	}

	static void bindData(Widget parent, WidgetNode widgetTree) {
		bindChildren(parent, widgetTree, null);
	}

	/**
	 * parent2 carries the most recent non-list table created so far down this branch. When another
	 * such table appears, the previous table's TableView gets onNextTableAdded, and the new table
	 * becomes the target for later siblings and its own subtree. Example: sibling tables T1 then
	 * T2 under the root make one call, on T1's view.
	 */
	private static void bindChildren(Widget parent, WidgetNode widgetTree, Widget parent2) {
		// An invalid parent or a leaf node ends the binding for this branch.
		if (!parent.isValid() || !widgetTree.hasChildren()) {
			return;
		}
		List<WidgetNode> children = widgetTree.getChildren();
		if (children == null) {
			return;
		}

		TableView tableView;
		Widget target = parent2;
		Widget child;

		for (WidgetNode subTree : children) {
			// If no child is created for the node, its whole subtree is left unbound.
			child = parent.addChildFromProperty(subTree);
			if (child == null) {
				continue;
			}

			// Using list as parent is not supported.
			if ((child instanceof BaseTable) && !(child instanceof TableListFragment2)) {
				if (target != null) {
					tableView = ((BaseTable) target).getTableView();
					if (tableView != null) {
						tableView.onNextTableAdded();
					}
				}
				target = child;
			}

			bindChildren(child, subTree, target);
		}
	}

	void onResume() {
		if (rootWidget != null) {
			SystemClock.uptimeMillis();
			pauseAll(rootWidget);
		}
	}

	void onStart() {
		if (rootWidget != null) {
			resumeAll(rootWidget);
		}
	}

	void onPause() {
		if (rootWidget != null) {
			stopAll(rootWidget);
		}
	}

	/**
	 * Iterates over a snapshot array, so changes to the Vector made by the callbacks do not affect
	 * this loop.
	 */
	void onDestroy() {
		if (rootWidget != null) {
			recycleAll(rootWidget);
		}

		if (extraWidgets != null && !extraWidgets.isEmpty()) {
			int count = extraWidgets.size();
			Widget[] widgets = new Widget[count];
			widgets = extraWidgets.toArray(widgets);
			for (Widget widget : widgets) {
				if (widget != null) {
					widget.onStart();
				}
			}
			extraWidgets.clear();
		}
	}

	/**
	 * Only a fragment container can answer, and it must hold a WidgetFragment as referent for the
	 * cast to succeed; any other container type yields the empty ActionResult.
	 */
	ActionResult getFragment(String tag, int position) {
		ActionResult result;

		WidgetContainer c = container.getContainer();
		if (c.getType() == WidgetContainer.ContainerType.FRAGMENT) {
			WidgetFragment f = (WidgetFragment) c.getReferent();
			result = f.loadPersonResult(tag, position);
		} else {
			result = ActionResult.getEmpty();
		}
		return result;
	}

	void refreshFragment() {
		WidgetContainer c = container.getContainer();
		if (c.getType() == WidgetContainer.ContainerType.FRAGMENT) {
			WidgetFragment f = (WidgetFragment) c.getReferent();
			f.refresh();
		}
	}

	synchronized boolean restoreState(boolean isHistory) {
		return restoreRoot(isHistory, null);
	}

	/**
	 * Restores the message content and widget states from the given bundle.
	 *
	 * @param savedState bundle holding the saved message data.
	 */
	void loadState(Bundle savedState) {
		// Without a root or the saved message key, nothing is restored.
		if (rootWidget == null || savedState == null || !savedState.containsKey("state:msg_data")) {
			return;
		}
		String data = savedState.getString("state:msg_data");
		MqttMessage message = MqttMessage.parse(data);

		// The helper is initialised before it is fetched, in the same order as in restoreRoot and
		// refreshData.
		container.initMenuHelper();
		WidgetState menuHelper = container.getMenuHelper();
		menuHelper.setMessageContent(message);
		restoreState(rootWidget, menuHelper, savedState);
	}

	/**
	 * Returns false as soon as one widget's submitData fails, so later siblings are never
	 * submitted. A widget that is not cacheable counts as success without its children being
	 * visited.
	 */
	private static boolean tryRestore(Widget widget, WidgetState girder, boolean isHistory, Bundle savedState) {
		List<Widget> children;
		boolean applied = widget.submitData(girder, isHistory);
		if (!applied) {
			return false;
		}

		if (savedState != null) {
			widget.restoreState(savedState);
		}
		if (!widget.isCacheable()) {
			return true;
		}

		children = widget.getChildren();
		if ((children == null) || children.isEmpty()) {
			return true;
		}

		for (Widget child : children) {
			if (child == null) {
				continue;
			}
			applied = tryRestore(child, girder, isHistory, savedState);
			if (!applied) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unlike tryRestore, this walk never stops early; it only skips the children of widgets that
	 * are not cacheable.
	 */
	private static void restoreState(Widget widget, WidgetState girder, Bundle savedState) {
		List<Widget> children;
		widget.onPrepare(girder);

		if (savedState != null) {
			widget.saveState(savedState);
		}
		if (!widget.isCacheable()) {
			return;
		}

		children = widget.getChildren();
		if ((children == null) || children.isEmpty()) {
			return;
		}

		for (Widget child : children) {
			if (child != null) {
				restoreState(child, girder, savedState);
			}
		}
	}

	/**
	 * Restore containers on given root widget.
	 *
	 * @param isHistory Check if this restoration is for history restore.
	 * @param savedState Store necessary information for future use.
	 *
	 * @return true if all containers are restored; false, otherwise.
	 */
	private synchronized boolean restoreRoot(boolean isHistory, Bundle savedState) {
		if (rootWidget == null) {
			return false;
		}

		container.initMenuHelper();
		WidgetState menuHelper = container.getMenuHelper();
		return tryRestore(rootWidget, menuHelper, isHistory, savedState);
	}

	/**
	 * Does nothing when the environment has no app info.
	 */
	void refreshData() {
		if (rootWidget == null) {
			return;
		}
		MqttMessage info = container.getAppInfo();
		if (info != null) {
			container.initMenuHelper();
			WidgetState menuHelper = container.getMenuHelper();
			menuHelper.setMessageContent(info);
			restoreState(rootWidget, menuHelper, null);
		}
	}

	/**
	 * Only a window root can load a section; any other root returns false.
	 */
	final boolean onAction(Widget child, String tag, String link) {
		if (!(rootWidget instanceof WidgetWindow)) {
			return false;
		}
		return ((WidgetWindow) rootWidget).loadSection(child, tag, link);
	}

	/**
	 * Backup current widget item state.
	 * 
	 * @param saveState data store for current widget states.
	 */
	void saveState(Bundle saveState) {
		if (rootWidget == null) {
			return;
		}
		// Runs the submit walk with isHistory false and passes the bundle to each widget's
		// restoreState before the message is stored.
		restoreRoot(false, saveState);
		WidgetState menuHelper = container.getMenuHelper();
		if (menuHelper != null) {
			MqttMessage data = menuHelper.getMessageContent();
			// This is the key that loadState and hasSavedState look for.
			saveState.putString("state:msg_data", data.toJson());
		}
	}

	/**
	 * The tree is notified first, then a snapshot of the extra widgets.
	 */
	final void broadcastEvent(Widget sender, int type, Object data) {
		if (rootWidget == null) {
			return;
		}
		dispatchMessage(rootWidget, sender, type, data);
		if (extraWidgets != null && !extraWidgets.isEmpty()) {
			int count = extraWidgets.size();
			Widget[] widgets = new Widget[count];
			widgets = extraWidgets.toArray(widgets);
			for (Widget widget : widgets) {
				if (widget != null) {
					widget.onChildEvent(sender, type, data);
				}
			}
		}
	}

	/**
	 * Dispatches an activity result to the root widget and all its descendants.
	 */
	final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (rootWidget == null) {
			return;
		}
		dispatchActivityResult(rootWidget, requestCode, resultCode, data);
	}

	/**
	 * Offers an event to every ancestor of the widget, from the outermost one inwards.
	 *
	 * @param widget  The widget the event comes from.
	 * @param payload Given data for the event.
	 *
	 * @return true if every ancestor accepted the event; false, otherwise.
	 */
	static boolean dispatchEvent(Widget widget, Object payload) {
		// A widget without a parent has no ancestor to ask, so the event counts as accepted.
		if (widget.getParentWidget() == null) {
			return true;
		}
		WidgetMessage event = new WidgetMessage();
		event.setWidget(widget);
		event.setPayload(payload);

		Widget parent;
		boolean accepted = true;
		Stack<Widget> ancestors = new Stack<Widget>();

		// Get all potential ancestors.
		parent = widget;
		while ((parent = parent.getParentWidget()) != null) {
			ancestors.push(parent);
		}

		// Ancestors are offered the event from the outermost inwards; the first refusal stops the
		// loop, so inner ancestors never see it.
		while (!ancestors.isEmpty()) {
			parent = ancestors.pop();
			if (!parent.handleEvent(event)) {
				accepted = false;
				break;
			}
		}
		ancestors.clear();

		return accepted;
	}

	void applyBackground(Drawable background) {
		if (rootWidget instanceof WidgetWindow) {
			WidgetWindow window = (WidgetWindow) rootWidget;
			window.setBackground(background);
		}
	}

	Widget getRoot() {
		return rootWidget;
	}

	/**
	 *
	 * @param parent Root ViewGroup provided by widget frame.
	 *
	 * @return UI view for current widget item.
	 *
	 * @throws IllegalStateException if UI was bound previously.
	 */
	final View buildView(ViewGroup parent) {
		// built is set before anything is created, so even a call that yields a null root blocks
		// later calls.
		if (built) {
			throw new IllegalStateException("UI has been built.");
		}
		built = true;

		SystemClock.uptimeMillis();
		WidgetNode widgetTree = widgetData;
		WidgetEnvironment manager = container;

		// Create sub widgets from widget tree.
		widgetTree.getType();
		// If the factory returns null, rootWidget becomes null and the method returns no view.
		Widget widget = WidgetFactory.createWidget(widgetTree);

		// Attach the properties and the host to the root widget.
		if (widget != null) {
			widget.setProperty(widgetTree);
			widget.setHost(manager);
		}

		rootWidget = widget;
		View rootView = null;
		// A LeafWidget root, or a root that does not use its own view, is still kept as
		// rootWidget, but it gets no view and no bound children.
		if ((widget != null) && !(widget instanceof LeafWidget)) {
			if (widget.usesOwnView()) {
				rootView = widget.inflateView(manager.getInflater(), parent);

				// Bind child nodes to their components.
				bindData(widget, widgetTree);
				// Levels depend on which children exist and are shown, so layout must come after
				// binding.
				layoutAll();
			}
		}

		return rootView;
	}

	static boolean hasSavedState(WidgetEnvironment container) {
		Bundle state = container.getState();
		return (state != null && state.containsKey("state:msg_data"));
	}

	boolean hasRootChanges() {
		return (rootWidget == null) ? false : hasStateChange(rootWidget);
	}

	/**
	 * Only the root's direct children are checked, not deeper descendants.
	 */
	boolean hasSelectedChild() {
		if (rootWidget == null) {
			return false;
		}
		List<Widget> children = rootWidget.getChildren();
		if (children == null || children.isEmpty()) {
			return false;
		}

		for (Widget widget : children) {
			if (widget != null && widget.isActive()) {
				return true;
			}
		}
		return false;
	}

	boolean isEditing() {
		// Always false before buildView has run.
		return (built && rootWidget != null) ? hasActiveEditor(rootWidget) : false;
	}

	/**
	 * Hides the active section of the window widget, if any.
	 *
	 * @return true if an active UI was hidden; false, otherwise.
	 */
	boolean hasExtraMenu() {
		return (rootWidget instanceof WidgetWindow) ? ((WidgetWindow) rootWidget).hideActiveSection() : false;
	}
}

package de.torrino.gimmicks.swing;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Tree utility methods.
 */
public class TreeUtils
{
  /**
   * Gives the path from the root to {@code node}.
   *
   * @param node the node to search for
   * @return a {@code TreePath} object.
   */
  public static TreePath getTreePath(TreeNode node)
  {
    // Parents are prepended while walking up, so the root ends up first. node must be non-null,
    // because TreePath rejects an empty array.
    LinkedList<TreeNode> list = new LinkedList<>();
    while (node != null)
    {
      list.addFirst(node);
      node = node.getParent();
    }
    return new TreePath(list.toArray());
  }

  /**
   * Finds the node after {@code node} that matches predicate {@code p}.
   *
   * @param model a tree model with the nodes on which to apply the search
   * @param node  the node after which to continue. If {@code null} then
   *              the search starts with the root.
   * @param p     a predicate; return the first node for which
   *              {@code p.test(node) == true}
   * @return the next following node for which {@code p.test(node) == true}
   */
  public static TreeNode findNextNode(TreeModel model, TreeNode node, Predicate<TreeNode> p)
  {
    // The given node itself is never tested. Traversal is depth-first, parent before children, and
    // the model root must be a TreeNode.
    TreeNode currentNode = (node == null) ? (TreeNode)model.getRoot() : getNextNode(node);
    while (currentNode != null)
    {
      if (p.test(currentNode))
      {
        return currentNode;
      }
      currentNode = getNextNode(currentNode);
    }
    return null;
  }

  /**
   * Finds the node after {@code node} that matches predicate {@code p}.
   * If no matching node follows, wraps around and searches from the root.
   *
   * @param model a tree model with the nodes on which to apply the search
   * @param node  the node after which to continue. If {@code null} then
   *              the search starts with the root.
   * @param p     a predicate; return the first node for which
   *              {@code p.test(node) == true}
   * @return the next following node for which {@code p.test(node) == true}
   */
  public static TreeNode findNextNodeWrapping(TreeModel model, TreeNode node, Predicate<TreeNode> p)
  {
    TreeNode result = findNextNode(model, node, p);
    // The search wraps only when it started from a node. The second pass starts at the root and
    // may return the start node itself when it is the only match.
    if ((node != null) && (result == null))
    {
      // not found going forward - try from the start of the tree
      return findNextNode(model, null, p);
    }
    return result;
  }

  /**
   * Returns the direct successor in the depth-first list of all nodes
   * in the tree.
   * <ul>
   * <li>If {@code node} has children, then <code>node.getNextNode()</code>
   * is the first child of {@code node}.</li>
   * <li>If {@code n} doesn't have children, the <code>n.getNextNode()</code>
   * is the direct successor of {@code n} in its parent's child list.</li>
   * <li>If {@code n} doesn't have children and is the last node in its parent's
   * list of children, then <code>n.getNextNode()</code>
   * is the direct successor of the parent.</li>
   * <li>If there is no successor, {@code null} is returned.</li>
   * </ul>
   *
   * @param node the node after which we are looking
   * @return the direct successor, or {@code null}, if {@code node} is
   *         the last node of the tree.
   */
  public static TreeNode getNextNode(TreeNode node)
  {
    return getNextNodeFrom(node, true);
  }

  /**
   * allowChildren is false when climbing to a parent, so the parent's already visited children are
   * not entered again. For example, after the last child of A comes A's next sibling.
   */
  private static TreeNode getNextNodeFrom(TreeNode node, boolean allowChildren)
  {
    if (allowChildren && node.getAllowsChildren() && (node.getChildCount() > 0))
    {
      return node.getChildAt(0);
    }
    // try to find next sibling
    TreeNode parent = node.getParent();
    if (parent == null)
    {
      return null;
    }
    int childCount = parent.getChildCount();
    int index = parent.getIndex(node);
    if (index < childCount - 1)
    {
      return parent.getChildAt(index + 1);
    }
    return getNextNodeFrom(parent, false);
  }

  public static void forEachNode(TreeModel model, Consumer<TreePath> consumer)
  {
    Object root = model.getRoot();
    if (root != null)
    {
      forEachNodeFrom(new TreePath(root), consumer);
    }
  }

  /**
   * Visits the node before its children, depth-first. Recursion depth equals tree depth, and every
   * node must be a TreeNode.
   */
  public static void forEachNodeFrom(TreePath treePath, Consumer<TreePath> consumer)
  {
    consumer.accept(treePath);
    Enumeration<? extends TreeNode> children = ((TreeNode)treePath.getLastPathComponent()).children();
    // A null enumeration is treated as a leaf.
    if (children != null)
    {
      for (; children.hasMoreElements(); )
      {
        forEachNodeFrom(treePath.pathByAddingChild(children.nextElement()), consumer);
      }
    }
  }

  /**
   * Checks whether the path {@code searched} starts with the path {@code superset}.
   * @param searched path to be checked
   * @param superset the prefix path
   * @return {@code true}, if {@code searched} starts with all elements of {@code superset}
   */
  public static boolean startsWith(TreePath searched, TreePath superset)
  {
    if (searched.getPathCount() < superset.getPathCount())
    {
      return false;
    }
    Object[] path = superset.getPath();
    // Only the first superset.getPathCount() elements are compared with equals. For example,
    // [root, a, b] starts with [root, a], and equal paths also match.
    return Arrays.equals(path, Arrays.copyOf(searched.getPath(), path.length));
  }
}

/*
 * Finds blocks whose entities lead back to the same block, either directly or through a chain of
 * other blocks, and removes the offending entities after asking about each one. repair builds one
 * Node per block, with edges to the blocks that its entities' sub-entities resolve to. It records
 * direct self-references at once, then runs Tarjan's strongly connected components search to find
 * indirect cycles. removeIndirect breaks each cycle and searches it again until no component holds
 * more than one node. Every removal is queued as a Runnable and runs only at the end.
 */
package de.torrino.cad;

import de.torrino.ac.database.BlockBegin;
import de.torrino.ac.database.BlockSection;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.LoadOption;
import de.torrino.i18n.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.function.Predicate;

import unnamed.ChainablePredicate;
import unnamed.ComposableFunction;
import unnamed.Lists;

/**
 * Removes entities from blocks that reference back the same block via their entity list.
 */
class NestedInsertionRemover implements RepairAction
{
    private static final ComposableFunction<Node,BlockBegin> nodeFactory = Node::new;
    /**
     * Tarjan also returns single nodes as components; this keeps only the multi-node ones, which
     * are the cycles, since direct self-references never become edges.
     */
    private static final ChainablePredicate<Collection<?>> hasMultiple = collection -> collection.size() > 1;

    private static final Comparator<Node> nodeOrder = (n0, n1) -> {
        // put pseudo-blocks first
        if (n0.element.getEntryName().startsWith("*"))
        {
            return n1.element.getEntryName().startsWith("*")
                    ? n0.element.getHandle().compareHandle(n1.element.getHandle())
                    : -1;
        }
        if (n1.element.getEntryName().startsWith("*"))
        {
            return 1;
        }
        return n0.element.getHandle().compareHandle(n1.element.getHandle());
    };


    @Override
    public Offset repair(Drawing model, Document ofTheCheck, Predicate<String> answerYes)
    {
        BlockSection blocks = model.getBlocks();
        // With no block section nothing is checked and no progress is reported.
        if (blocks == null)
            return Offset.ORIGIN;

        int rc = 0;
        // Keyed by handle, so of two blocks with the same handle only the later one is kept.
        Map<Handle,Node> nodes = new HashMap<>();
        Collection<Runnable> removals = new LinkedList<>();
        Collection<BlockBegin> all_blocks = blocks.getBlocks();
        int progressMax = all_blocks.size();
        int progressVal = 0;
        // Each block gets a fresh Node with index -1, which marks it as unvisited for the search.
        for (Node node : Lists.map(all_blocks, nodeFactory))
            nodes.put(node.element.getHandle(), node);
        for (Node node : nodes.values())
        {
            ofTheCheck.progress(progressVal++, progressMax);
            for (Entity<?> e : node.element.getEntityContainer())
            {
                final Collection<? extends Entity<?>> subEntities = e.getSubEntities();
                if (subEntities == null)
                    continue;

                for (Entity<?> subEntity : subEntities)
                {
                    // Sub-entities for which this yields null are ignored, so only block results
                    // become edges.
                    BlockBegin ent = subEntity.getAsChecked(BlockBegin.class, LoadOption.allowFailure);
                    if (ent != null)
                    {
                        if (ent == node.element)
                        {
                            rc++;
                            // rc counts every nesting found, whether or not the prompt is
                            // accepted; only accepted ones are queued.
                            scheduleRemoval(answerYes, removals, e, node, ofTheCheck, "askDirectBlockNesting");
                        }
                        else
                        {
                            // Several entities can point at the same block, so each target keeps a
                            // list, and cutting that edge queues all of them.
                            node.edgesByTarget.computeIfAbsent(ent, t -> new LinkedList<>()).add(e);
                        }
                    }
                    // entity containers may be nested?!
                }
            }
        }

        // ok, now let a SCC find indirect connection
        final List<List<Node>> cycles = Lists.filter(StronglyConnectedFinder.findComponents(nodes), hasMultiple);
        // Worked: if A inserts B and B inserts A, the search yields one component [B, A] and it is
        // passed on, while a block in no cycle yields [A] and is filtered out.
        if (!cycles.isEmpty())
            rc += removeIndirect(cycles, removals, ofTheCheck, answerYes);

        // Removals run only after every search has finished, so no entity container changes while
        // it is being iterated and the graph reflects the unmodified drawing.
        try
        {
            if (rc == 0)
                return Offset.ORIGIN;

            // finally apply all removals
            for (Runnable toRemove : removals)
                toRemove.run();

            // The first value is the number of nestings found, the second the number accepted and
            // removed.
            return new Offset(rc, removals.size());
        }
        finally
        {
            // Runs on every exit from the try, including a removal that throws, so progress always
            // reaches its end.
            ofTheCheck.progress(progressMax, progressMax);
        }
    }

    private static void scheduleRemoval(Predicate<String> answerYes, Collection<Runnable> removals, Entity<?> e, final Node node, Document ofTheCheck, String message)
    {
        // The message key is formatted with the block, its entry name and the entity.
        final String msg = Messages.format(message, node.element, node.element.getEntryName(), e);
        if (answerYes.test(msg))
        {
            // The Runnable captures the block and the entity, so the removal and its warning
            // happen together when the queue runs.
            removals.add(() -> {
                node.element.removeEntity(e);
                ofTheCheck.warnFormat("msgRemovedNestedInsertion", e, node.element, node.element.getEntryName());
            });
        }
    }

    private static int removeIndirect(List<List<Node>> cycles, Collection<Runnable> removals, Document ofTheCheck, Predicate<String> answerYes)
    {
        int rc = 0;
        for (List<Node> cycle : cycles)
        {
            // The entry is the first node in the component list, which is the last one pushed on
            // Tarjan's stack; for [B, A] it is B.
            final BlockBegin entryNode = cycle.get(0).element;
            // We need to remove **at least one** edge in this graph/cycle.
            // for now, we remove the entry edge.
            for (NestedInsertionRemover.Node node : cycle)
            {
                // remove both returns and drops these edges, so the re-run below no longer sees
                // them, while edges to blocks outside the cycle stay in place.
                final Collection<Entity<?>> edges = node.edgesByTarget.remove(entryNode);
                if (edges != null)
                {
                    for (Entity<?> e : edges)
                    {
                        rc++;
                        scheduleRemoval(answerYes, removals, e, node, ofTheCheck, "askIndirectBlockNesting");
                    }
                }
            }

            // after that, we re-run the SCC search on this cycle.
            Map<Handle, NestedInsertionRemover.Node> nodes = new HashMap<>(cycle.size());
            for (NestedInsertionRemover.Node node : cycle)
            {
                // Nodes keep their indices from the earlier run, and without resetting to -1 the
                // new search would treat them as visited and find no component.
                node.index = -1;
                nodes.put(node.element.getHandle(), node);
            }

            // Every multi-node component has an edge into its entry node, so each level removes at
            // least one edge and the recursion ends.
            final List<List<Node>> cycles_2 = Lists.filter(StronglyConnectedFinder.findComponents(nodes), hasMultiple);
            if (!cycles_2.isEmpty())
                rc += removeIndirect(cycles_2, removals, ofTheCheck, answerYes);
        }

        return rc;
    }

    /**
     * Implementation of SCC
     */
    private static class StronglyConnectedFinder
    {
        /**
         * The next depth-first number, starting at 0 for each new finder.
         */
        private int index;
        private final Map<Handle, NestedInsertionRemover.Node> nodes;
        private final List<List<NestedInsertionRemover.Node>> components = new LinkedList<>();
        private final Stack<NestedInsertionRemover.Node> stack = new Stack<>();

        private StronglyConnectedFinder(Map<Handle, NestedInsertionRemover.Node> nodes)
        {
            this.nodes = nodes;
            // Starting a search from every still-unvisited node covers nodes that earlier starts
            // could not reach.
            for (NestedInsertionRemover.Node node : this.nodes.values())
            {
                if (node.index < 0)
                    visit(node);
            }
        }

        private void visit(NestedInsertionRemover.Node v)
        {
            // index is the visit order, and lowLink starts equal to it and drops to the smallest
            // index reachable among nodes still on the stack.
            v.lowLink = v.index = this.index++;
            this.stack.push(v);
            v.onStack = true;

            for (BlockBegin child : v.edgesByTarget.keySet())
            {
                final NestedInsertionRemover.Node node = this.nodes.get(child.getHandle());
                if (node == null)
                    continue; // target is not among the searched nodes
                // Tree edge: recurse, then inherit the child's lowLink; recursion depth grows with
                // the longest chain of block references.
                if (node.index < 0)
                {
                    visit(node);
                    if (node.lowLink < v.lowLink)
                        v.lowLink = node.lowLink;
                }
                else if (node.onStack && node.index < v.lowLink)
                    v.lowLink = node.index;
            }

            // found a SCC?
            if (v.index == v.lowLink)
            {
                // v is the root of its component once index equals lowLink, and the nodes above it
                // on the stack, plus v itself, form that component.
                List<NestedInsertionRemover.Node> scc = new ArrayList<>(this.stack.size());
                NestedInsertionRemover.Node n;
                do
                {
                    n = this.stack.pop();
                    n.onStack = false;
                    scc.add(n);
                } while (n != v);
                this.components.add(scc);
            }
        }

        static List<List<NestedInsertionRemover.Node>> findComponents(Map<Handle, NestedInsertionRemover.Node> nodes)
        {
            return new NestedInsertionRemover.StronglyConnectedFinder(nodes).components;
        }
    }

    /**
     * Node type for the SCC.
     */
    private static class Node
    {
        final BlockBegin element;
        final Map<BlockBegin, Collection<Entity<?>>> edgesByTarget = new HashMap<>();

        int index = -1;
        int lowLink;
        boolean onStack;

        public Node(BlockBegin element)
        {
            this.element = element;
        }
    }
}

/*
 * A named tree node holding elements and sub nodes, in the order they were added.
 */
package com.quabelix.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

public class Node<T> {

    private final String name;
    /** Elements of type T and sub nodes. */
    private final List<Object> elements = new ArrayList<>();

    public Node(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addElement(T element) {
        elements.add(element);
    }

    /** @return the elements and the sub nodes of this node */
    public List<Object> getElements() {
        return elements;
    }

    @SuppressWarnings("unchecked")
    public List<Node<T>> getSubNodes() {
        List<Node<T>> subNodes = new ArrayList<>();
        for (Object element : elements) {
            if (element instanceof Node) {
                subNodes.add((Node<T>) element);
            }
        }
        return subNodes;
    }

    /** @return the sub node of that name, created when missing and create is true, or null */
    public Node<T> getSubNode(String subName, boolean create) {
        for (Node<T> subNode : getSubNodes()) {
            if (subNode.getName().equals(subName)) {
                return subNode;
            }
        }
        if (!create) {
            return null;
        }
        Node<T> subNode = new Node<>(subName);
        elements.add(subNode);
        return subNode;
    }

    public Optional<Node<T>> findSubNode(List<String> path) {
        Node<T> node = this;
        for (String subName : path) {
            node = node.getSubNode(subName, false);
            if (node == null) {
                return Optional.empty();
            }
        }
        return Optional.of(node);
    }

    /** @return the elements of this node and of all nodes below it */
    @SuppressWarnings("unchecked")
    public List<T> getSubElements() {
        List<T> subElements = new ArrayList<>();
        for (Object element : elements) {
            if (element instanceof Node) {
                subElements.addAll(((Node<T>) element).getSubElements());
            } else {
                subElements.add((T) element);
            }
        }
        return subElements;
    }

    public Optional<T> findElement(Predicate<T> predicate) {
        return getSubElements().stream().filter(predicate).findFirst();
    }

    /** Sorts the sub nodes, after the elements, and those below them when recursive. */
    @SuppressWarnings("unchecked")
    public void sortNode(Comparator<Node<T>> comparator, boolean recursive) {
        List<Node<T>> subNodes = getSubNodes();
        subNodes.sort(comparator);
        elements.removeAll(subNodes);
        elements.addAll(subNodes);
        if (recursive) {
            subNodes.forEach(subNode -> subNode.sortNode(comparator, true));
        }
    }
}

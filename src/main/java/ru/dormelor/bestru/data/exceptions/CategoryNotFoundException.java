/*
 * Checked exception for a missing category, with one message for a null category and one that
 * names the requested id.
 */
package ru.dormelor.bestru.data.exceptions;

public class CategoryNotFoundException extends Exception {
    private static final long serialVersionUID = 1654560547190753668L;

    public CategoryNotFoundException() {
        super("Category is null");
    }

    public CategoryNotFoundException(int category_id) {
        super("Category id[" + category_id + "] not found");
    }

}

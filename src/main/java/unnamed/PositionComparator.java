/*
 * Compares two DiagramElement objects top to bottom, then left to right; arguments of any other
 * type throw ClassCastException.
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders elements by y, then by x.
 */
public final class PositionComparator implements Comparator {
    public PositionComparator(FormContextHolder holder) {
    }

    @Override
    public final int compare(Object first, Object second) {
        DiagramElement firstElement = (DiagramElement)first;
        DiagramElement secondElement = (DiagramElement)second;
        Integer firstX = firstElement.getX();
        Integer firstY = firstElement.getY();
        Integer secondX = secondElement.getX();
        int result;
        // Example: an element at x=5, y=10 sorts before one at x=1, y=20 because y is compared
        // first; only equal y values fall back to x.
        if ((result = firstY.compareTo(secondElement.getY())) == 0) {
            result = firstX.compareTo(secondX);
        }

        return result;
    }
}

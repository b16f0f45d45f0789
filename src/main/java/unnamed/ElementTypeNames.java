/*
 * Maps integer element type codes to fixed English type names through a single switch.
 */
package unnamed;

public final class ElementTypeNames {

	/**
	 * Covers codes 1 through 37 except 7. Code 7, anything below 1 and anything above 37 return
	 * the empty string. The cases are not in numeric order (4 follows 9, 37 follows 27), so search
	 * by value before adding a code; a duplicate case label would not compile.
	 */
	public static String typeName(int elementType) {
        switch (elementType) {
            case 2:
                return "Task";
            case 3:
                return "Decision";
            case 5:
                return "Fork";
            case 6:
                return "Join";
            case 9:
                return "End";
            case 4:
                return "DecisionTask";
            case 11:
                return "Audit";
            case 10:
                return "VoteTask";
            case 12:
                return "Embbed";
            case 1:
                return "Begin";
            case 13:
                return "Sub";
            case 8:
                return "BranchEnd";
            case 14:
                return "DataMap";
            case 15:
                return "H_SwimLine";
            case 16:
                return "V_SwimLine";
            case 17:
                return "Package";

            case 18:
                return "BP_Begin";
            case 19:
                return "BP_End";
            case 20:
                return "BP_ManualInput";
            case 21:
                return "BP_ManualOperation";
            case 22:
                return "BP_Automation";
            case 23:
                return "BP_Sub";
            case 24:
                return "BP_Judge";
            case 25:
                return "BP_Wait";
            case 26:
                return "BP_Concurrence";
            case 27:
                return "BP_OR";

            case 37:
                return "BP_State";
            case 28:
                return "Memo";
            case 29:
                return "LevelLine";

            case 30:
                return "LayerItem";

            case 31:
                return "Variant";

            case 32:
                return "BillBinding";

            case 33:
                return "OutsideTask";
            case 34:
                return "Form";

            case 35:
                return "Event";

            case 36:
                return "TextArea";

        }

        return "";

    }
}

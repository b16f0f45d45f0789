/*
 * Converts workflow enum values to and from attributes on DOM elements, with one readAttribute and
 * one writeAttribute overload per enum type, picked by the static type of the default argument.
 * Readers return the default for an absent or empty attribute and otherwise call the enum's parse.
 * Writers set the attribute only when the value differs from the default or force is true, so
 * defaults stay out of the XML and come back on read. For example, writing TransitionType Normal
 * with default Normal and force false leaves the element untouched, and reading with default
 * Normal then returns Normal.
 */
package com.vellelia.myerp.workflow.model.enums;

import org.w3c.dom.Element;

/**
 * Has only static members and keeps no state, so every overload depends solely on its arguments
 * and the element passed in.
 */
public class WFEnumDomHelper
{
    // 读取时如果字段为空，那么返回默认值。 写入时，如force参数为true，或者writeValue不等于defaultValue，那么把值写入XML。
    
    public static NodeType readAttribute(Element e, String name, NodeType defaultValue)
    {
        NodeType value;
        // In the DOM API getAttribute returns an empty string for an absent attribute, so the
        // isEmpty check is what sends a missing attribute to the default.
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            // NodeType.parse is called outside any try block, unlike every other reader here, so
            // whatever it throws or returns reaches the caller directly.
            value = NodeType.parse(text);
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, NodeType nodeType, NodeType defaultValue, boolean force)
    {
        // Enum constants are singletons, so != compares identity. When the value equals the
        // default and force is false, an attribute already present under this name is not removed,
        // so an older non-default value would remain.
        if (nodeType != defaultValue || force)
        {
            // nodeType must be non-null whenever it differs from the default or force is set,
            // because toString is called on it here.
            e.setAttribute(name, nodeType.toString()); 
        }
    }
    
    public static NodeBillType readAttribute(Element e, String name, NodeBillType defaultValue)
    {
        NodeBillType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            // Starts as null, so a parse exception leaves null as the result: a missing attribute
            // gives the default, but malformed text gives null.
            NodeBillType result = null;
            try 
            {
                result = NodeBillType.parse(text);
            } 
            catch (Exception t) 
            {
                // The exception is only printed to standard error. catch (Exception) lets Errors
                // through, while any Exception, checked or not, ends here.
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, NodeBillType nodeBillType, NodeBillType defaultValue, boolean force)
    {
        // As in the NodeType writer, a value equal to defaultValue is written only when force is
        // true.
        if (nodeBillType != defaultValue || force)
        {
            e.setAttribute(name, nodeBillType.toString()); 
        }
    }
    
    public static ConditionType readAttribute(Element e, String name, ConditionType defaultValue)
    {
        ConditionType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            ConditionType result = null;
            try 
            {
                result = ConditionType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            // A null returned by parse itself and a caught exception both end as null here, so
            // callers cannot tell the two apart.
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, ConditionType conditionType, ConditionType defaultValue, boolean force)
    {
        // With force true the attribute is written even for the default value, so a later reader
        // passing a different default sees this value instead of its own.
        if (conditionType != defaultValue || force)
        {
            e.setAttribute(name, conditionType.toString()); 
        }
    }
    
    public static TimeOutTimeType readAttribute(Element e, String name, TimeOutTimeType defaultValue)
    {
        TimeOutTimeType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            // Declared outside the try so it is still in scope after the catch. It stays null if
            // parse throws before assigning.
            TimeOutTimeType result = null;
            try 
            {
                result = TimeOutTimeType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, TimeOutTimeType timeOutTimeType, TimeOutTimeType defaultValue, boolean force)
    {
        // A null defaultValue with a non-null timeOutTimeType always writes, since identity then
        // never matches.
        if (timeOutTimeType != defaultValue || force)
        {
            e.setAttribute(name, timeOutTimeType.toString()); 
        }
    }
    
    public static TimeOutParticpatorType readAttribute(Element e, String name, TimeOutParticpatorType defaultValue)
    {
        TimeOutParticpatorType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            TimeOutParticpatorType result = null;
            try 
            {
                // This method does not trim the text before parsing, so any surrounding spaces
                // reach parse as they are.
                result = TimeOutParticpatorType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, TimeOutParticpatorType timeOutParticpatorType, TimeOutParticpatorType defaultValue, boolean force)
    {
        // The write decision depends only on identity with defaultValue and on force. The
        // element's current attribute value is never read.
        if (timeOutParticpatorType != defaultValue || force)
        {
            e.setAttribute(name, timeOutParticpatorType.toString()); 
        }
    }
    
    public static SourceType readAttribute(Element e, String name, SourceType defaultValue)
    {
        SourceType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            SourceType result = null;
            try 
            {
                result = SourceType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            // value is assigned on every path, and it is null only after a parse that throws or
            // returns null.
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, SourceType sourceType, SourceType defaultValue, boolean force)
    {
        // With force false, a sourceType equal to defaultValue writes nothing, so callers that
        // need the attribute present must pass force true.
        if (sourceType != defaultValue || force)
        {
            e.setAttribute(name, sourceType.toString()); 
        }
    }
    
    public static FeedbackType readAttribute(Element e, String name, FeedbackType defaultValue)
    {
        FeedbackType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            FeedbackType result = null;
            try 
            {
                // Reached only for non-empty text, so parse never sees null or an empty string
                // from this method.
                result = FeedbackType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, FeedbackType feedbackType, FeedbackType defaultValue, boolean force)
    {
        if (feedbackType != defaultValue || force)
        {
            e.setAttribute(name, feedbackType.toString()); 
        }
    }
    
    public static MapType readAttribute(Element e, String name, MapType defaultValue)
    {
        MapType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            MapType result = null;
            try 
            {
                result = MapType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, MapType mapType, MapType defaultValue, boolean force)
    {
        if (mapType != defaultValue || force)
        {
            // The round trip relies on MapType.parse accepting whatever mapType.toString()
            // produces. Nothing here converts between the two forms.
            e.setAttribute(name, mapType.toString()); 
        }
    }
    
    public static ExceptionType readAttribute(Element e, String name, ExceptionType defaultValue)
    {
        ExceptionType value;
        // The attribute name is passed straight to getAttribute, so names are matched exactly,
        // including case.
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            ExceptionType result = null;
            try 
            {
                // Any Exception thrown by ExceptionType.parse, including runtime ones, is
                // swallowed after printing, so bad text never makes this method throw an
                // Exception.
                result = ExceptionType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, ExceptionType exceptionType, ExceptionType defaultValue, boolean force)
    {
        if (exceptionType != defaultValue || force)
        {
            e.setAttribute(name, exceptionType.toString()); 
        }
    }
    
    public static Scope readAttribute(Element e, String name, Scope defaultValue)
    {
        Scope value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            Scope result = null;
            try 
            {
                // Scope follows the common pattern: the default for absent or empty text, the
                // parse result otherwise, and null after a caught exception.
                result = Scope.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, Scope scope, Scope defaultValue, boolean force)
    {
        if (scope != defaultValue || force)
        {
            e.setAttribute(name, scope.toString()); 
        }
    }
    
    public static ParciparatorType readAttribute(Element e, String name, ParciparatorType defaultValue)
    {
        ParciparatorType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            ParciparatorType result = null;
            try 
            {
                result = ParciparatorType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, ParciparatorType parciparatorType, ParciparatorType defaultValue, boolean force)
    {
        if (parciparatorType != defaultValue || force)
        {
            e.setAttribute(name, parciparatorType.toString()); 
        }
    }
    
    public static InstanceSplitType readAttribute(Element e, String name, InstanceSplitType defaultValue)
    {
        InstanceSplitType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            InstanceSplitType result = null;
            try 
            {
                // The element passed in is only read here. Readers never modify it.
                result = InstanceSplitType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, InstanceSplitType instanceSplitType, InstanceSplitType defaultValue, boolean force)
    {
        if (instanceSplitType != defaultValue || force)
        {
            e.setAttribute(name, instanceSplitType.toString()); 
        }
    }
    
    public static SplitTriggerType readAttribute(Element e, String name, SplitTriggerType defaultValue)
    {
        SplitTriggerType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            SplitTriggerType result = null;
            try 
            {
                result = SplitTriggerType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
                // Only this reader falls back to defaultValue after a parse exception, so here
                // malformed text and a missing attribute both yield the default. A null returned
                // by parse without throwing still passes through.
                result = defaultValue;
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, SplitTriggerType splitTriggerType, SplitTriggerType defaultValue, boolean force)
    {
        if (splitTriggerType != defaultValue || force)
        {
            // Unlike its reader, this writer has no special handling, and the same default-skip
            // rule as every other writer applies.
            e.setAttribute(name, splitTriggerType.toString()); 
        }
    }
    
    public static JudgeConditionType readAttribute(Element e, String name, JudgeConditionType defaultValue)
    {
        JudgeConditionType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            JudgeConditionType result = null;
            try 
            {
                result = JudgeConditionType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, JudgeConditionType judgeConditionType, JudgeConditionType defaultValue, boolean force)
    {
        if (judgeConditionType != defaultValue || force)
        {
            e.setAttribute(name, judgeConditionType.toString()); 
        }
    }
    
    public static Mode readAttribute(Element e, String name, Mode defaultValue)
    {
        Mode value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            Mode result = null;
            try 
            {
                // Mode.parse is the static method on the Mode type in this package. Its result is
                // returned as-is unless it throws.
                result = Mode.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, Mode mode, Mode defaultValue, boolean force)
    {
        // The name parameter selects the attribute, so one enum type can be written under several
        // attribute names on the same element.
        if (mode != defaultValue || force)
        {
            e.setAttribute(name, mode.toString()); 
        }
    }
    
    public static WaitSourceType readAttribute(Element e, String name, WaitSourceType defaultValue)
    {
        WaitSourceType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            WaitSourceType result = null;
            try 
            {
                // WaitSourceType.parse throws a checked Exception through sneakyThrow for unknown
                // text, and catch (Exception) still traps it. For example, text "abc" prints a
                // stack trace and the method returns null.
                result = WaitSourceType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, WaitSourceType waitSourceType, WaitSourceType defaultValue, boolean force)
    {
        if (waitSourceType != defaultValue || force)
        {
            e.setAttribute(name, waitSourceType.toString()); 
        }
    }
    
    public static ForkType readAttribute(Element e, String name, ForkType defaultValue)
    {
        ForkType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            ForkType result = null;
            try 
            {
                // ForkType reads follow the null-on-exception rule, unlike the SplitTriggerType
                // reader above, which falls back to the default.
                result = ForkType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, ForkType forkType, ForkType defaultValue, boolean force)
    {
        if (forkType != defaultValue || force)
        {
            e.setAttribute(name, forkType.toString()); 
        }
    } 
    
    public static TimeOutActionType readAttribute(Element e, String name, TimeOutActionType defaultValue)
    {
        TimeOutActionType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            TimeOutActionType result = null;
            try 
            {
                // A caller that wants the default for malformed TimeOutActionType text must check
                // for null itself, since only a missing or empty attribute yields defaultValue
                // here.
                result = TimeOutActionType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, TimeOutActionType timeOutActionType, TimeOutActionType defaultValue, boolean force)
    {
        if (timeOutActionType != defaultValue || force)
        {
            e.setAttribute(name, timeOutActionType.toString()); 
        }
    }
    
    public static TransitionType readAttribute(Element e, String name, TransitionType defaultValue)
    {
        TransitionType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            TransitionType result = null;
            try 
            {
                // TransitionType.parse returns null for unmatched text instead of throwing, so
                // text such as "merge" yields null with no stack trace. Matching ignores case.
                result = TransitionType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, TransitionType transitionType, TransitionType defaultValue, boolean force)
    {
        if (transitionType != defaultValue || force)
        {
            // Uses the static TransitionType.toString, which writes lowercase "normal", "split" or
            // "join" rather than the constant names Normal, Split or Join. parse ignores case, so
            // either form reads back.
            e.setAttribute(name, TransitionType.toString(transitionType)); 
        }
    }
    
    public static TransitionFunctionType readAttribute(Element e, String name, TransitionFunctionType defaultValue)
    {
        TransitionFunctionType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            TransitionFunctionType result = null;
            try 
            {
                // TransitionFunctionType.parse has to read back the text that the static toString
                // in the writer below stores, since that writer does not use the instance
                // toString.
                result = TransitionFunctionType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, TransitionFunctionType transitionFunctionType, TransitionFunctionType defaultValue, boolean force)
    {
        if (transitionFunctionType != defaultValue || force)
        {
            // Like the TransitionType writer, this uses the static
            // TransitionFunctionType.toString(value) rather than the instance toString, so the
            // written text is whatever that helper returns.
            e.setAttribute(name, TransitionFunctionType.toString(transitionFunctionType)); 
        }
    }
    
    public static ShapeType readAttribute(Element e, String name, ShapeType defaultValue)
    {
        ShapeType value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            ShapeType result = null;
            try 
            {
                result = ShapeType.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, ShapeType shapeType, ShapeType defaultValue, boolean force)
    {
        if (shapeType != defaultValue || force)
        {
            // ShapeType is written with the instance toString, unlike the two transition writers
            // above.
            e.setAttribute(name, shapeType.toString()); 
        }
    }
    
    public static NodeTextAlign readAttribute(Element e, String name, NodeTextAlign defaultValue)
    {
        NodeTextAlign value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            NodeTextAlign result = null;
            try 
            {
                // For non-empty text this reader has two outcomes: the parsed constant, or null
                // after a printed exception.
                result = NodeTextAlign.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, NodeTextAlign nodeTextAlign, NodeTextAlign defaultValue, boolean force)
    {
        if (nodeTextAlign != defaultValue || force)
        {
            e.setAttribute(name, nodeTextAlign.toString()); 
        }
    }
    
    public static LineShape readAttribute(Element e, String name, LineShape defaultValue)
    {
        LineShape value;
        String text = e.getAttribute(name);
        
        if (text == null || text.isEmpty())
        {
            value = defaultValue;
        }
        else
        {
            LineShape result = null;
            try 
            {
                // LineShape text is parsed only when present. An empty attribute such as
                // lineShape="" is treated like a missing one and gives the default.
                result = LineShape.parse(text);
            } 
            catch (Exception t) 
            {
                t.printStackTrace();
            }
            value = result;
        }

        return value;
    }
    
    public static void writeAttribute(Element e, String name, LineShape lineShape, LineShape defaultValue, boolean force)
    {
        if (lineShape != defaultValue || force)
        {
            // As in every writer here, Element.setAttribute replaces any value already present
            // under that name.
            e.setAttribute(name, lineShape.toString()); 
        }
    }
}

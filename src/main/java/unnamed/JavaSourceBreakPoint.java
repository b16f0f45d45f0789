/*
 * Breakpoint on a line of a Java source class, kept as a configuration item. The class name and
 * line are written to and loaded from XML attributes. Toggling the enabled state adds or removes
 * the breakpoint through JavaDebugBridge unless all breakpoints are being skipped. findClassName
 * maps the line to a class through the source file's line ranges.
 */
package unnamed;

import com.vellelia.myerp.common.datatype.VariantConvertor;
import com.vellelia.myerp.exp.debug.BreakPoints;
import com.vellelia.myerp.uicontroldesign.debug.pub.ClassLineRange;

import org.w3c.dom.Element;

/**
 * Java 源代码断点。
 */
public final class JavaSourceBreakPoint extends AbstractConfigItem {

  /**
   * Name used to look up the source file in ClassIndex; findClassName may resolve a different
   * class declared in that file.
   */
  public String className;

  public int lineNumber;

  public JavaSourceBreakPoint() {
  }

  public JavaSourceBreakPoint(final String className, final int lineNumber) {
    this.className = className;
    this.lineNumber = lineNumber;
  }

  @Override
  public final String getKind() {
    final StringBuffer sb = new StringBuffer();
    // Gives, for example, "com.a.Foo [line: 12]"; toString returns the same text.
    sb.append(className).append(" [line: ").append(lineNumber).append("]");
    return sb.toString();
  }

  @Override
  public final String toString() {
    return getKind();
  }

  @Override
  public final String getDisplayName() {
    return "javaSource";
  }

  @Override
  public final void readXml(final Element element) {
    // Stores the fields on the element as the ClassName and LineNumber attributes.
    element.setAttribute("ClassName", className);
    element.setAttribute("LineNumber", String.valueOf(lineNumber));
  }

  @Override
  public final void writeXml(final Element element) {
    // Restores both fields from those attributes; LineNumber goes through VariantConvertor.toInt.
    className = element.getAttribute("ClassName");
    lineNumber = VariantConvertor.toInt(element.getAttribute("LineNumber"));
  }

  /**
   * 若改变启用状态，则更新断点。
   * @param enabled 是否启用
   */
  @Override
  public final void setEnabled(final boolean enabled) {
    // Skipping an unchanged state avoids adding or removing the same breakpoint twice.
    if (super.enabled == enabled) {
      return;
    }
    super.setEnabled(enabled);
    final BreakPoints allBPs = BreakPoints.getInstance();
    // The new state is still stored, but while skipAll is set the debug bridge is not touched.
    if (allBPs.skipAll) {
      return; // 全部略过调试断点，故不用设置断点。
    }
    if (enabled) {
      JavaDebugBridge.addBreakpointIfEnabled(this);
    } else {
      JavaDebugBridge.removeBreakpoint(this);
    }
  }

  /**
   * 根据行号查出相应的类名。
   * @return 根据行号查出的类名，由于不是一个文件只对应一个类，若未找到则返回 null
   */
  public final String findClassName() {
    // 根据类名查出类来
    final SourceFileInfo file = ClassIndex.instance.findClass(className);
    // A class name that ClassIndex cannot resolve gives null.
    if (file == null) {
      return null;
    }
    final int line = lineNumber;
    ClassLineRange lineRanges[] = file.getLineRanges();
    if (lineRanges == null) {
      return null;
    }
    String className = null;
    for (final ClassLineRange singLine : lineRanges) {
      if (singLine.startLine < line && singLine.endLine >= line) {
        className = singLine.className;
      } else if (singLine.startLine >= line) { // 超过这一行了
        break;
      }
    }

    return className;
  }

  @Override
  public final boolean isSameAs(AbstractConfigItem ci) {
    if (ci instanceof JavaSourceBreakPoint) {
      JavaSourceBreakPoint jsp = (JavaSourceBreakPoint) ci;
      className = jsp.className;
      lineNumber = jsp.lineNumber;
      return true;
    }
    return false;
  }

  @Override
  public final boolean equals(Object o) {
    if (!(o instanceof JavaSourceBreakPoint)) {
      return false;
    }
    JavaSourceBreakPoint jsp = (JavaSourceBreakPoint) o;
    if (className.equals(jsp.className) && lineNumber == jsp.lineNumber) {
      return true;
    } else {
      return false;
    }
  }
}

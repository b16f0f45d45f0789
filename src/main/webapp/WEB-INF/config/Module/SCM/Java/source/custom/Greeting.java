package custom;

import com.vellelia.myerp.dev.mid.AbstractCustomContextAction;

/**
 * Custom Java of the solution: the middle tier compiles Module/SCM/Java/source at its start into
 * Module/SCM/Java/jar/map-dynamic.jar, and a middle-tier expression calls it by its full name,
 * custom.Greeting.hello("name").
 */
public class Greeting extends AbstractCustomContextAction {

	public String hello(String name) {
		return "Hello, " + name + "!";
	}
}

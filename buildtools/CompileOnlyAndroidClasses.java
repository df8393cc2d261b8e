import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Build step: android-all holds the hidden (system) API Context.getUser() -> UserHandle, which the public SDK that
 * the app was written against lacks; it clashes with ZenbefenBaseApp.getUser() -> User at compile time only.
 * This writes compile-only copies of Context and ContextWrapper without that member into the output directory;
 * the build deletes them again before the tests run, so Robolectric uses its own.
 * Usage: java -cp asm.jar CompileOnlyAndroidClasses.java <android-all.jar> <output dir>
 */
public class CompileOnlyAndroidClasses {

    public static void main(String[] args) throws Exception {
        try (JarFile jar = new JarFile(args[0])) {
            for (String name : new String[]{"android/content/Context", "android/content/ContextWrapper"}) {
                // Both classes must be in the jar, since getEntry gives null otherwise.
                ClassReader reader = new ClassReader(jar.getInputStream(jar.getEntry(name + ".class")));
                // Flags 0 recompute nothing. Removing a whole method leaves the frames and maxs of
                // the rest valid.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String method, String desc, String sig, String[] ex) {
                        // Matching the descriptor too drops only the UserHandle overload. Any
                        // other getUser is kept.
                        if (method.equals("getUser") && desc.equals("()Landroid/os/UserHandle;")) {
                            // Returning null leaves the method out of the copy.
                            return null;
                        }
                        return super.visitMethod(access, method, desc, sig, ex);
                    }
                }, 0);
                Path out = Path.of(args[1], name + ".class");
                // The output mirrors the package path, so the directory works as a class root.
                Files.createDirectories(out.getParent());
                Files.write(out, writer.toByteArray());
            }
        }
    }
}

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipFile;

/**
 * Copies android.content.Context and ContextWrapper from Robolectric's android-all jar without
 * their hidden getUserId(), for javac only. The SDK's android.jar has no hidden members, so
 * MyApp's static getUserId() compiles there; android-all keeps them. Usage: jar outputDir.
 */
public class HideUserId {
    public static void main(String[] args) throws IOException {
        try (ZipFile jar = new ZipFile(args[0])) {
            // Both entries must exist in the jar; each output keeps the entry path, e.g.
            // outDir/android/content/Context.class.
            for (String name : new String[] {"android/content/Context.class", "android/content/ContextWrapper.class"}) {
                byte[] in = jar.getInputStream(jar.getEntry(name)).readAllBytes();
                Path out = Path.of(args[1], name);
                Files.createDirectories(out.getParent());
                Files.write(out, strip(in));
            }
        }
    }

    static byte[] strip(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Magic number, minor and major version: 4 + 2 + 2 bytes.
        out.write(in.readNBytes(8));
        int count = in.readUnsignedShort();
        out.writeShort(count);
        Map<Integer, String> utf8 = new HashMap<>();
        // Pool indices run from 1 to count - 1, and i is the index that member name and descriptor
        // fields refer to.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1: String s = in.readUTF(); utf8.put(i, s); out.writeUTF(s); break;
                // Long and double constants take two pool slots, so i skips one; without this,
                // every later key in utf8 would be off by one.
                case 5: case 6: out.write(in.readNBytes(8)); i++; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: out.write(in.readNBytes(4)); break;
                // Method handle: a one-byte kind plus a two-byte index.
                case 15: out.write(in.readNBytes(3)); break;
                // The remaining tags (class, string, method type, module, package) hold one
                // two-byte index.
                default: out.write(in.readNBytes(2));
            }
        }
        // Access flags, this class and super class, two bytes each.
        out.write(in.readNBytes(6));
        int interfaces = in.readUnsignedShort();
        out.writeShort(interfaces);
        out.write(in.readNBytes(2 * interfaces));
        // kind 0 is the fields table and kind 1 the methods table; both share one layout.
        for (int kind = 0; kind < 2; kind++) {
            int members = in.readUnsignedShort();
            ByteArrayOutputStream kept = new ByteArrayOutputStream();
            int keptCount = 0;
            for (int m = 0; m < members; m++) {
                // Each member is buffered whole, because whether it is kept is known only after
                // reading it, and keptCount must be written before the kept members.
                ByteArrayOutputStream member = new ByteArrayOutputStream();
                DataOutputStream memberOut = new DataOutputStream(member);
                int access = in.readUnsignedShort(), name = in.readUnsignedShort(), desc = in.readUnsignedShort();
                memberOut.writeShort(access);
                memberOut.writeShort(name);
                memberOut.writeShort(desc);
                int attributes = in.readUnsignedShort();
                memberOut.writeShort(attributes);
                // Attributes are passed over by their four-byte length without parsing, so Code
                // and any others stay unchanged.
                for (int a = 0; a < attributes; a++) {
                    memberOut.writeShort(in.readUnsignedShort());
                    int length = in.readInt();
                    memberOut.writeInt(length);
                    memberOut.write(in.readNBytes(length));
                }
                if (kind == 1 && "getUserId".equals(utf8.get(name)) && "()I".equals(utf8.get(desc))) continue;
                kept.write(member.toByteArray());
                keptCount++;
            }
            out.writeShort(keptCount);
            out.write(kept.toByteArray());
        }
        // The class attributes after the methods are copied as they are.
        out.write(in.readAllBytes());
        return buffer.toByteArray();
    }
}

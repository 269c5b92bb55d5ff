/*
 * Reads each GLSL asset with ShaderFilter.readAsset, the way the filters load them, and checks
 * with a regular expression that every name listed beside the shader is declared as a uniform or
 * attribute.
 */
package xyz.obneza.film.tokyo.gl;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * No GPU compiles the shaders here, so this checks that each one, read as its filter reads it,
 * declares the attribute and uniforms its filter class looks up by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ShaderSourcesTest {

    @Test
    public void everyShaderDeclaresTheNamesItsFilterLooksUp() throws IOException {
        String lookup = "texture lookupTexture intensity";
        // The analog shaders need the three lookup names plus four of their own, so this list
        // holds seven names.
        String analog = lookup + " materialTexture dateTexture textureRatio rotate";
        String[][] shaders = {
                {"filter_vs", "position"}, {"filter_none_fs", "texture"}, {"filter_cm_fs", lookup},
                {"filter_lookup_fs", lookup}, {"filter_bw_fs", lookup}, {"filter_analog_fs", analog},
                {"filter_analog_bw_fs", analog}, {"filter_analog_holga_fs", analog},
                {"copy_vs", "position transform"}, {"copy_fs", "texture"}, {"flip_vs", "position"}, {"flip_fs", "texture"}};
        for (String[] shader : shaders) {
            // The short name gets the folder and suffix added, so filter_vs is read from
            // glsl/filter_vs.dat.
            String source = ShaderFilter.readAsset(RuntimeEnvironment.getApplication(), "glsl/" + shader[0] + ".dat");
            for (String name : shader[1].split(" ")) {
                // The pattern needs the keyword, exactly one type word, the exact name and a
                // semicolon, so 'uniform sampler2D texture;' matches, but an array, a precision
                // qualifier or doubled spaces would not.
                assertTrue(shader[0] + ": " + name,
                        Pattern.compile("(uniform|attribute) \\w+ " + name + ";").matcher(source).find());
            }
        }
    }
}

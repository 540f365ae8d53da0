// Runs at generate-sources (gmavenplus): puts each AAR's classes on the class path, compiles the
// app's and the AARs' resources with aapt into R classes and a resource APK, lays out the sources
// to compile (src/main/java and stubs/src, less the pom's jptv.excluded) and writes the config
// through which Robolectric finds the manifest and the resources.
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dest, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { o -> o << z.getInputStream(e) }
        }
    }
}
def copyTree = { File from, File to, Set skip ->
    def root = from.toPath()
    from.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = root.relativize(f.toPath()).toString().replace('\\', '/')
        if (rel in skip) return
        def t = new File(to, rel)
        t.parentFile.mkdirs()
        t.bytes = f.bytes
    }
}

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def resDirs = []
def packages = ['app.alvedex'] as LinkedHashSet

project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    def zip = a.file
    if (!new File(dir, 'AndroidManifest.xml').exists()) {
        unzip(zip, dir)
        def res = new File(dir, 'res')
        if (res.isDirectory()) {
            res.eachFileRecurse { f ->
                if (!f.name.endsWith('.xml')) return
                def t = f.getText('UTF-8')
                def u = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                         .replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                if (u != t) f.setText(u, 'UTF-8')
            }
        }
        def cj = new File(dir, 'classes.jar')
        if (!cj.exists()) new ZipOutputStream(new FileOutputStream(cj)).close()
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler = jarHandler
    if (a.scope != 'test') {
        def res = new File(dir, 'res')
        if (res.isDirectory() && res.list().length > 0) {
            resDirs << res
            def m = new File(dir, 'AndroidManifest.xml').getText('UTF-8') =~ /package="([^"]+)"/
            if (m.find()) packages << m.group(1)
        }
    }
}

// Sources: src/main/java and stubs/src, less the files still excluded.
def excluded = (session.userProperties['jptv.excluded'] ?: project.properties['jptv.excluded'] ?: '').split(/\s+/).findAll { it && !it.startsWith('<!--') } as Set
def src = new File(target, 'src-main')
src.deleteDir()
copyTree(new File(base, 'src/main/java'), src, excluded)
def stubSrc = new File(base, 'stubs/src')
if (stubSrc.isDirectory()) copyTree(stubSrc, src, [] as Set)

// Resources and R.
def gen = new File(target, 'generated-sources/r')
gen.mkdirs()
def apk = new File(target, 'app.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-M', manifest.path, '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
def assets = new File(base, 'src/main/assets')
if (assets.isDirectory()) cmd += ['-A', assets.path]
cmd += ['--extra-packages', packages.join(':'), '-J', gen.path, '-F', apk.path]
def p = cmd.execute()
def out = new StringBuilder(), err = new StringBuilder()
p.waitForProcessOutput(out, err)
if (p.exitValue() != 0) throw new IllegalStateException("aapt failed:\n" + err)

// Tests: src/test/java, or only the files whose paths contain one of -Djptv.tests=a,b (for a quick run).
def testSrc = new File(target, 'src-test')
testSrc.deleteDir()
def only = (session.userProperties['jptv.tests'] ?: '').split(',').findAll { it }
def allTests = new File(base, 'src/test/java')
if (allTests.isDirectory()) {
    def skip = [] as Set
    if (only) allTests.eachFileRecurse(groovy.io.FileType.FILES) { f ->
        def rel = allTests.toPath().relativize(f.toPath()).toString()
        if (!only.any { rel.contains(it) }) skip << rel
    }
    copyTree(allTests, testSrc, skip)
}
// The API stub server (stubs/server) is test code: always on the test class path, never in main.
def stubServer = new File(base, 'stubs/server')
if (stubServer.isDirectory()) copyTree(stubServer, testSrc, [] as Set)
project.testCompileSourceRoots.clear()
project.addTestCompileSourceRoot(testSrc.path)

project.compileSourceRoots.clear()
project.addCompileSourceRoot(src.path)
project.addCompileSourceRoot(gen.path)

def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\nandroid_custom_package=com.calretec.jptv\n"

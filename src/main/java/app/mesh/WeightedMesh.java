/*
 * Base Spine attachment that turns its local vertex data into world coordinates for a slot.
 * computeWorldVertices reads either plain x,y pairs transformed by the slot's own bone or, when
 * bones is set, weighted entries blended across several skeleton bones, adding the slot's deform
 * values when present. Each instance takes a unique id from a synchronized counter and starts as
 * its own parent.
 */
package app.mesh;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.attachments.Attachment;

import com.badlogic.gdx.utils.FloatArray;

public abstract class WeightedMesh extends Attachment {
   public static int idCounter = 0;
   /**
    * Per vertex: a bone count followed by that many skeleton bone indices; null means the vertices
    * are unweighted.
    */
   public int[] bones;
   public final int instanceId = nextInstanceId();
   public Attachment parent;
   /**
    * Unweighted: x,y per vertex. Weighted: x, y and weight for each bone influence, in the same
    * order as the entries in bones.
    */
   public float[] vertices;
   public int vertexCount;
   public static synchronized int nextInstanceId(){
      return idCounter++;
   }

   public WeightedMesh(final String name) {
	   super(name);
	   this.parent = this;
   }

   /**
    * start and count are measured in floats of local x,y pairs, so count 6 writes 3 points; point
    * k goes to worldVertices at offset plus k times stride. Example: offset 0, count 6, stride 2
    * gives end 6.
    */
   public void computeWorldVertices(final Slot slot, int start, int count, final float[] worldVertices, int offset, int stride) {
      int end = offset + (count >> 1) * stride;
      FloatArray deformArray = slot.getDeform();
      float[] vertices = this.vertices;
      int[] bones = this.bones;
      if(bones == null) {
         if(deformArray.size > 0) {
            // In the unweighted case deform values replace the vertices outright, while the
            // weighted path below adds them as offsets.
            vertices = deformArray.items;
         }

         Bone bone = slot.getBone();
         float x = bone.getWorldX();
         float y = bone.getWorldY();
         float a = bone.getA();
         float b = bone.getB();
         float c = bone.getC();
         float d = bone.getD();

         for(; offset < end; offset += stride) {
            float vx = vertices[start];
            float vy = vertices[start + 1];
            // Applies the bone's 2x2 matrix a,b,c,d and then its world translation.
            worldVertices[offset] = vx * a + vy * b + x;
            worldVertices[offset + 1] = vx * c + vy * d + y;
            start += 2;
         }
         return;
      }

      // skip the bone entries and weights of the vertices before start
      int boneIndex = 0;
      int skip = 0;
      // Example: bones {2,0,1,1,3} and start 4 skip two vertices: boneIndex ends at 5 and skip at
      // 3, so weights start at float 9 and deform at float 6.
      for(int i = 0; i < start; i += 2) {
         int boneCount = bones[boneIndex];
         boneIndex += boneCount + 1;
         skip += boneCount;
      }

      Object[] skeletonBones = slot.getSkeleton().getBones().items;
      if(deformArray.size == 0) {
         // Each influence uses three floats, so the skipped influence count times three gives the
         // first weight entry to read.
         int weightIndex = skip * 3;

         while(offset < end) {
            int current = boneIndex + 1;
            int last = bones[boneIndex] + current;
            float wx = 0.0F;
            float wy = 0.0F;

            while(current < last) {
               Bone bone = (Bone)skeletonBones[bones[current]];
               float vx = vertices[weightIndex];
               float vy = vertices[weightIndex + 1];
               float weight = vertices[weightIndex + 2];
               // Each influence transforms the local point by its bone and scales the result by
               // its weight; the sums give the world point.
               wx += (bone.getA() * vx + bone.getB() * vy + bone.getWorldX()) * weight;
               wy += (vx * bone.getC() + vy * bone.getD() + bone.getWorldY()) * weight;
               ++current;
               weightIndex += 3;
            }

            worldVertices[offset] = wx;
            worldVertices[offset + 1] = wy;
            offset += stride;
            // boneIndex now points at the next vertex's bone count.
            boneIndex = current;
         }
      } else {
         float[] deform = deformArray.items;
         int weightIndex = skip * 3;
         // Deform holds two floats per influence, hence the skipped count times two.
         int deformIndex = skip << 1;

         while(offset < end) {
            int current = boneIndex + 1;
            int last = bones[boneIndex] + current;
            float wx = 0.0F;
            float wy = 0.0F;

            while(current < last) {
               Bone bone = (Bone)skeletonBones[bones[current]];
               float vx = vertices[weightIndex] + deform[deformIndex];
               float vy = vertices[weightIndex + 1] + deform[deformIndex + 1];
               float weight = vertices[weightIndex + 2];
               wx += (bone.getA() * vx + bone.getB() * vy + bone.getWorldX()) * weight;
               wy += (vx * bone.getC() + vy * bone.getD() + bone.getWorldY()) * weight;
               ++current;
               weightIndex += 3;
               deformIndex += 2;
            }

            worldVertices[offset] = wx;
            worldVertices[offset + 1] = wy;
            offset += stride;
            boneIndex = current;
         }
      }
   }

   public int[] getBones() {
      return this.bones;
   }

   public int getInstanceId() {
      return this.instanceId;
   }

   public Attachment getParent() {
      return this.parent;
   }

   public float[] getVertices() {
      return this.vertices;
   }

   public int getVertexCount() {
      return this.vertexCount;
   }

   public void setBones(final int[] bones) {
      this.bones = bones;
   }

   public void setParent(final Attachment parent) {
      this.parent = parent;
   }

   public void setVertices(final float[] vertices) {
      this.vertices = vertices;
   }

   public void setVertexCount(final int vertexCount) {
      this.vertexCount = vertexCount;
   }
}
